/*
 * Artist record with a follow flag plus lists of album summaries and tracks.
 */
package `fun`.melrivik.music.data

data class ArtistDetail(
    val name: String,
    val avatarUrl: String,
    val isFollowing: Boolean,
    val albums: List<AlbumSummary>,
    val tracks: List<Track>,
)
