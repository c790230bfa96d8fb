/*
 * Bundles a lyrics lookup outcome: found and synced flags, timed lines, plain text.
 */
package `fun`.melrivik.music.data

data class LyricsResult(
    val found: Boolean,
    val synced: Boolean,
    val lines: List<LyricLine>,
    val plain: String,
)
