/*
 * Lyrics lookup result: found and synced flags, plain text, per-line entries.
 */
package `fun`.melrivik.music.data.network

data class LyricsResponseDto(
    val synced: Boolean = false,
    val found: Boolean = false,
    val plain: String? = null,
    val lines: List<LyricsLineDto> = emptyList(),
)
