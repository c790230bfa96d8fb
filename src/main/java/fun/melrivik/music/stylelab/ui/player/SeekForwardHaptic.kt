package `fun`.melrivik.music.stylelab.ui.player

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import `fun`.melrivik.music.data.PlayerUiState

@Suppress("FunctionName")
internal class SeekForwardHaptic(
    private val haptics: HapticFeedback,
    private val onSeek: (Long) -> Unit,
    private val playerState: PlayerUiState,
    private val durationMs: Long,
) : () -> Unit {

    override fun invoke() {
        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        // Jumps ahead 15 s but never past durationMs: 170000 + 15000 on a 180000 ms track gives
        // 180000.
        onSeek((playerState.positionMs + 15000).coerceAtMost(durationMs))
    }
}
