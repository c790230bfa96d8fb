package `fun`.melrivik.music.stylelab.ui.player

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import `fun`.melrivik.music.data.PlayerUiState

@Suppress("FunctionName")
internal class SeekBackHaptic(
    private val haptics: HapticFeedback,
    private val onSeek: (Long) -> Unit,
    private val playerState: PlayerUiState,
) : () -> Unit {

    override fun invoke() {
        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        // Jumps back 15 s, clamped at zero: from 9000 ms it seeks to 0, not -6000.
        onSeek((playerState.positionMs - 15000).coerceAtLeast(0))
    }
}
