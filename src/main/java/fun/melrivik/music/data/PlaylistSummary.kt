package `fun`.melrivik.music.data

/**
 * trackCount is stored apart from tracks, which defaults empty, so they can differ.
 */
data class PlaylistSummary(
    val id: String,
    val title: String,
    val coverUrl: String,
    val trackCount: Int,
    val owner: String? = null,
    val isPublic: Boolean = false,
    // True for another listener's playlist that the list shows beside the user's own.
    val shared: Boolean = false,
    val tracks: List<Track> = emptyList()
)
