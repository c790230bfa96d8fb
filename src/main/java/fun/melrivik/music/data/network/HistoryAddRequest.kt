/*
 * Request body that wraps the single track to add to history.
 */
package `fun`.melrivik.music.data.network

data class HistoryAddRequest(
    val track: TrackDto
)
