/*
 * Holds one immutable snapshot of playback; the defaults describe an empty player with no track
 * and queueIndex -1.
 */
package `fun`.melrivik.music.data

data class PlayerUiState(
    val currentTrack: Track? = null,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val shuffle: Boolean = false,
    val repeatMode: PlayerRepeatMode = PlayerRepeatMode.OFF,
    val queue: List<Track> = emptyList(),
    val queueIndex: Int = -1
)
