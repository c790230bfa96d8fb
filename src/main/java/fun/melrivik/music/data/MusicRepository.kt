/*
 * Wraps the server API for the music screens and turns its DTOs into app models, so callers never
 * handle network errors: each API call sits in a try/catch that yields an empty list, null, false
 * or a default result instead of throwing. The one shared state is likedIdsCache, which likes()
 * and toggleLike() replace and which every DTO-to-Track mapping reads to mark liked tracks. Liked
 * flags are therefore only as fresh as the last successful likes() or toggleLike() call, and are
 * all unset before either runs. Playlist DTOs all pass through toSummary, which drops untitled
 * playlists and tracks that fail to map.
 */
package `fun`.melrivik.music.data

import android.util.Log
import `fun`.melrivik.music.data.network.AddTrackToPlaylistRequest
import `fun`.melrivik.music.data.network.ApiClient
import `fun`.melrivik.music.data.network.CreatePlaylistRequest
import `fun`.melrivik.music.data.network.FollowRequestDto
import `fun`.melrivik.music.data.network.HistoryAddRequest
import `fun`.melrivik.music.data.network.LikeRequest
import `fun`.melrivik.music.data.network.PlaylistDto
import `fun`.melrivik.music.data.network.PlaylistIdRequest
import `fun`.melrivik.music.data.network.RemoveTrackFromPlaylistRequest
import `fun`.melrivik.music.data.network.RenamePlaylistRequest
import `fun`.melrivik.music.data.network.SetPlaylistPublicRequest
import `fun`.melrivik.music.data.network.TrackDto

object MusicRepository {
    @Volatile private var likedIdsCache: Set<String> = emptySet()

    suspend fun search(query: String, limit: Int = 40): SearchResult {
        return try {
            val response = ApiClient.api.search(query, limit)
            SearchResult(
                artists = response.artists.mapNotNull { dto ->
                    val artistName = dto.name ?: return@mapNotNull null
                    // Entries without a name are dropped, and a missing id falls back to the name,
                    // so a DTO with id null and name "Nova" becomes ArtistSummary("Nova", "Nova",
                    // ...).
                    ArtistSummary(dto.id ?: artistName, artistName, resolveCoverUrl(dto.cover))
                },
                albums = response.albums.mapNotNull { dto ->
                    val albumTitle = dto.title ?: return@mapNotNull null
                    // The id tries id, then albumId, then the title, so an album with neither id
                    // still gets a usable key.
                    AlbumSummary(
                        id = dto.id ?: dto.albumId ?: albumTitle,
                        title = albumTitle,
                        artist = dto.artist ?: "",
                        coverUrl = resolveCoverUrl(dto.cover)
                    )
                },
                tracks = response.tracks.map { it.toTrack(likedIdsCache) }
            )
        } catch (e: Exception) {
            // Any failure, network or mapping, yields the no-argument SearchResult rather than a
            // partial one.
            SearchResult()
        }
    }

    /**
     * An empty query with the default limit of 40 is what serves as the featured list.
     */
    suspend fun featured(): List<Track> = search("").tracks

    suspend fun feedRecommended(): List<Track> {
        return try {
            val response = ApiClient.api.feed()
            response.recommended.map { it.toTrack(likedIdsCache) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun likes(): List<Track> {
        return try {
            val tracks = ApiClient.api.likes()
            // The cache is rebuilt from the server's liked ids, with null ids skipped, before
            // mapping, so the returned tracks are all marked liked against this fresh set.
            likedIdsCache = tracks.mapNotNull { it.id }.toSet()
            tracks.map { it.toTrack(likedIdsCache) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun history(): List<Track> {
        return try {
            ApiClient.api.history().map { it.toTrack(likedIdsCache) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun playlists(): List<PlaylistSummary> {
        return try {
            ApiClient.api.playlists().mapNotNull { toSummary(it) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun playlist(id: String): PlaylistSummary? {
        // Fetches every playlist and picks one by id; a failed fetch and an unknown id both give
        // null. Ids may be titles, because toSummary falls back to the title.
        return playlists().firstOrNull { it.id == id }
    }

    suspend fun publicPlaylists(): List<PlaylistSummary> {
        return try {
            ApiClient.api.publicPlaylists().mapNotNull { toSummary(it) }
        } catch (e: Exception) { emptyList() }
    }

    suspend fun createPlaylist(title: String): PlaylistSummary? {
        return try {
            val response = ApiClient.api.createPlaylist(CreatePlaylistRequest(title.trim()))
            // Prefers the single playlist in the response; otherwise searches the returned list
            // for the trimmed title, and with duplicate titles the first match wins.
            response.playlist?.let { toSummary(it) }
                ?: response.playlists.mapNotNull { toSummary(it) }.firstOrNull { it.title == title.trim() }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun addTrackToPlaylist(playlistId: String, track: Track): Boolean {
        return try {
            // The result is the server's success flag; an exception also reads as false.
            ApiClient.api.addTrackToPlaylist(AddTrackToPlaylistRequest(playlistId, track.toDto())).success
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns the playlist as the server holds it after the change, or null when it failed.
     */
    suspend fun removeFromPlaylist(playlistId: String, trackId: String): PlaylistSummary? {
        return try {
            // Only the id is filled in the TrackDto, which is all the removal request carries for
            // the track.
            ApiClient.api.removeTrackFromPlaylist(RemoveTrackFromPlaylistRequest(playlistId, TrackDto(id = trackId))).playlist?.let { toSummary(it) }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun deletePlaylist(playlistId: String): Boolean {
        return try {
            ApiClient.api.deletePlaylist(PlaylistIdRequest(playlistId)).success
        } catch (e: Exception) { false }
    }

    suspend fun renamePlaylist(playlistId: String, title: String): PlaylistSummary? {
        return try {
            ApiClient.api.renamePlaylist(RenamePlaylistRequest(playlistId, title.trim())).playlist?.let { toSummary(it) }
        } catch (e: Exception) { null }
    }

    suspend fun setPlaylistPublic(playlistId: String, isPublic: Boolean): PlaylistSummary? {
        return try {
            ApiClient.api.setPlaylistPublic(SetPlaylistPublicRequest(playlistId, isPublic)).playlist?.let { toSummary(it) }
        } catch (e: Exception) { null }
    }

    suspend fun toggleLike(track: Track): Boolean {
        return try {
            val response = ApiClient.api.toggleLike(LikeRequest(track = track.toDto()))
            // The cache is replaced by the server's full like list with nulls dropped, and the
            // returned value is the server's liked state, not a local flip.
            likedIdsCache = response.likes.filterNotNull().toSet()
            response.liked
        } catch (e: Exception) {
            // On failure the track's previous liked state is returned and the cache is left as it
            // was, so the caller sees no change.
            track.liked
        }
    }

    suspend fun addHistory(track: Track) {
        try {
            // Failures are swallowed silently; the caller gets no signal that the history entry
            // was not recorded.
            ApiClient.api.addHistory(HistoryAddRequest(track = track.toDto()))
        } catch (e: Exception) {}
    }

    suspend fun lyrics(title: String, artist: String, durationSec: Double): LyricsResult {
        return try {
            val r = ApiClient.api.lyrics(title, artist, durationSec)
            LyricsResult(
                found = r.found,
                synced = r.synced,
                lines = r.lines.map { LyricLine(it.time ?: 0.0, it.text ?: "") },
                plain = r.plain ?: ""
            )
        } catch (e: Exception) {
            LyricsResult(false, false, emptyList(), "")
        }
    }

    suspend fun artist(name: String): ArtistDetail? {
        return try {
            val response = ApiClient.api.artist(name)
            // Null album or track lists are treated as empty rather than as a failure.
            val albums = response.albums ?: emptyList()
            val tracks = response.tracks ?: emptyList()
            ArtistDetail(
                name = response.name ?: name,
                avatarUrl = resolveCoverUrl(response.avatar),
                isFollowing = response.isFollowing,
                albums = albums.mapNotNull { dto ->
                    try {
                        // Each album is mapped in its own try, so one bad entry drops only itself;
                        // its artist falls back to the response name, then to the requested name.
                        val albumTitle = dto.title ?: return@mapNotNull null
                        AlbumSummary(
                            id = dto.id ?: dto.albumId ?: albumTitle,
                            title = albumTitle,
                            artist = dto.artist ?: (response.name ?: name),
                            coverUrl = resolveCoverUrl(dto.cover)
                        )
                    } catch (e: Exception) {
                        null
                    }
                },
                tracks = tracks.mapNotNull {
                    try { it.toTrack(likedIdsCache) } catch (e: Exception) { null }
                }
            )
        } catch (e: Exception) {
            // Unlike most methods here, this failure is logged before null is returned.
            Log.e("MusicRepository", "artist($name) failed", e)
            null
        }
    }

    suspend fun album(id: String, name: String?, artist: String?): AlbumDetail? {
        return try {
            val response = ApiClient.api.album(id, name, artist)
            val tracks = response.tracks ?: emptyList()
            // The title falls back from the response to the name argument to an empty string, and
            // the artist follows the same chain.
            AlbumDetail(
                title = response.title ?: name ?: "",
                artist = response.artist ?: artist ?: "",
                coverUrl = resolveCoverUrl(response.cover),
                tracks = tracks.mapNotNull {
                    try { it.toTrack(likedIdsCache) } catch (e: Exception) { null }
                }
            )
        } catch (e: Exception) {
            Log.e("MusicRepository", "album($id/$name) failed", e)
            null
        }
    }

    suspend fun toggleFollow(name: String, avatarUrl: String): Boolean {
        return try {
            // A failure returns false, which callers cannot tell apart from "not following".
            ApiClient.api.toggleFollow(FollowRequestDto(name, avatarUrl)).isFollowing
        } catch (e: Exception) {
            false
        }
    }

    suspend fun followedFeed(): FollowedFeed {
        return try {
            val response = ApiClient.api.followedFeed()
            FollowedFeed(
                artists = (response.artists ?: emptyList()).mapNotNull { dto ->
                    val displayName = dto.name?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                    // Blank or missing names are skipped, and the display name serves as both id
                    // and name; the image comes from avatar, not cover.
                    ArtistSummary(displayName, displayName, resolveCoverUrl(dto.avatar))
                },
                tracks = (response.tracks ?: emptyList()).mapNotNull {
                    try { it.toTrack(likedIdsCache) } catch (e: Exception) { null }
                }
            )
        } catch (e: Exception) {
            FollowedFeed(emptyList(), emptyList())
        }
    }

    private fun toSummary(dto: PlaylistDto): PlaylistSummary? {
        // Untitled playlists map to null, which the callers' mapNotNull then drops.
        val title = dto.title ?: return null
        val tracks = dto.tracks ?: emptyList()
        // Tracks that fail to map are skipped instead of failing the whole playlist
        val mappedTracks = tracks.mapNotNull {
            try { it.toTrack(likedIdsCache) } catch (e: Exception) { null }
        }
        // The id falls back to the title, and trackCount prefers the server's count; without it, 5
        // tracks with one failing mapping give a count of 4.
        return PlaylistSummary(
            id = dto.id ?: title,
            title = title,
            coverUrl = resolveCoverUrl(dto.cover),
            trackCount = dto.trackCount ?: mappedTracks.size,
            owner = dto.ownerName,
            isPublic = dto.isPublic,
            shared = dto.shared,
            tracks = mappedTracks
        )
    }

    /**
     * Only id, title, artist, album and the cover URL go into the request DTO, with coverUrl sent
     * as cover.
     */
    private fun Track.toDto(): TrackDto =
        TrackDto(id = id, title = title, artist = artist, album = album, cover = coverUrl)
}
