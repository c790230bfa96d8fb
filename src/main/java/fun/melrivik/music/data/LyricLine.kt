/*
 * Holds one lyric line's text and a time value in seconds.
 */
package `fun`.melrivik.music.data

data class LyricLine(
    val timeSec: Double,
    val text: String,
)
