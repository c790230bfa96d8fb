/*
 * Groups search hits into artists, albums and tracks, each empty by default.
 */
package `fun`.melrivik.music.data

data class SearchResult(
    val artists: List<ArtistSummary> = emptyList(),
    val albums: List<AlbumSummary> = emptyList(),
    val tracks: List<Track> = emptyList()
)
