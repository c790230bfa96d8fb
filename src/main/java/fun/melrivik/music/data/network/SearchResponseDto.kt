package `fun`.melrivik.music.data.network

/**
 * Absent lists decode as empty.
 */
data class SearchResponseDto(
    val artists: List<ArtistSummaryDto> = emptyList(),
    val albums: List<AlbumSummaryDto> = emptyList(),
    val tracks: List<TrackDto> = emptyList()
)
