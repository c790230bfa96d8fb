/*
 * Declares the app's HTTP endpoints as Retrofit suspend functions, each returning its reply
 * decoded into a DTO. Paths have no leading slash, so Retrofit resolves them relative to the base
 * URL's path. GET calls pass their arguments as query parameters, and POST calls send one request
 * object serialized as the JSON body. Kotlin default arguments are still sent, so search always
 * passes limit, playlists always passes owned_only and desktopHandoff always passes consume.
 */
package `fun`.melrivik.music.data.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface IpotApi {
    /**
     * With consume left at its default, the request carries consume=1, for example
     * api/desktop/handoff?device=X&consume=1.
     */
    @GET("api/desktop/handoff")
    suspend fun desktopHandoff(
        @Query("device") device: String,
        @Query("consume") consume: Int = 1
    ): HandoffResponseDto

    @GET("api/feed")
    suspend fun feed(): FeedResponseDto

    @GET("api/search")
    suspend fun search(
        @Query("q") q: String,
        @Query("limit") limit: Int = 40
    ): SearchResponseDto

    @GET("api/artist")
    suspend fun artist(@Query("name") name: String): ArtistDetailDto

    /**
     * Retrofit drops null query parameters, so only the non-null values among id, name and artist
     * appear in the URL.
     */
    @GET("api/album")
    suspend fun album(
        @Query("id") id: String? = null,
        @Query("name") name: String? = null,
        @Query("artist") artist: String? = null
    ): AlbumDetailDto

    @POST("api/artist/follow")
    suspend fun toggleFollow(@Body body: FollowRequestDto): FollowResponseDto

    @POST("api/like")
    suspend fun toggleLike(@Body body: LikeRequest): LikeResponseDto

    @GET("api/likes")
    suspend fun likes(): List<TrackDto>

    /**
     * ownedOnly is an Int flag sent as owned_only and is 0 unless the caller passes another value.
     */
    @GET("api/playlists")
    suspend fun playlists(@Query("owned_only") ownedOnly: Int = 0): List<PlaylistDto>

    @GET("api/public-playlists")
    suspend fun publicPlaylists(): List<PlaylistDto>

    @POST("api/playlists/create")
    suspend fun createPlaylist(@Body body: CreatePlaylistRequest): PlaylistMutationResponse

    @POST("api/playlists/add-track")
    suspend fun addTrackToPlaylist(@Body body: AddTrackToPlaylistRequest): PlaylistMutationResponse

    @POST("api/playlists/rename")
    suspend fun renamePlaylist(@Body body: RenamePlaylistRequest): PlaylistMutationResponse

    @POST("api/playlists/delete")
    suspend fun deletePlaylist(@Body body: PlaylistIdRequest): PlaylistMutationResponse

    @POST("api/playlists/remove-track")
    suspend fun removeTrackFromPlaylist(@Body body: RemoveTrackFromPlaylistRequest): PlaylistMutationResponse

    @POST("api/playlists/set-public")
    suspend fun setPlaylistPublic(@Body body: SetPlaylistPublicRequest): PlaylistMutationResponse

    /**
     * duration is a Double, so its query value uses Double's string form, for example 215.0 rather
     * than 215.
     */
    @GET("api/lyrics")
    suspend fun lyrics(
        @Query("title") title: String,
        @Query("artist") artist: String,
        @Query("duration") duration: Double
    ): LyricsResponseDto

    /**
     * The declared return type is Unit, so any reply body is not decoded.
     */
    @POST("api/history/add")
    suspend fun addHistory(@Body body: HistoryAddRequest)

    @GET("api/history")
    suspend fun history(): List<TrackDto>

    @GET("api/user/followed-artists")
    suspend fun followedArtists(): List<FollowedArtistDto>

    @GET("api/user/followed-feed")
    suspend fun followedFeed(): FollowedFeedDto
}
