package `fun`.melrivik.music.stylelab.ui.player

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

@Suppress("FunctionName")
internal class SkipNextHaptic(
    private val haptics: HapticFeedback,
    private val onSkipNext: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        // Feedback fires before the callback, as with the other transport buttons.
        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        onSkipNext()
    }
}
