package `fun`.melrivik.music.stylelab.ui.player

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

@Suppress("FunctionName")
internal class SkipPreviousHaptic(
    private val haptics: HapticFeedback,
    private val onSkipPrevious: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        // A light TextHandleMove tick, as for seek and skip-next. Play/pause uses LongPress.
        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        onSkipPrevious()
    }
}
