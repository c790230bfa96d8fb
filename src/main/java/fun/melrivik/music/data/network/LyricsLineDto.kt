/*
 * One lyric line: an optional time value and optional text.
 */
package `fun`.melrivik.music.data.network

data class LyricsLineDto(
    val time: Double? = null,
    val text: String? = null
)
