package `fun`.melrivik.music.stylelab.ui.player

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

@Suppress("FunctionName")
internal class TogglePlayHaptic(
    private val haptics: HapticFeedback,
    private val onTogglePlay: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        // Stronger LongPress feedback sets play/pause apart from the lighter skip and seek ticks.
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        onTogglePlay()
    }
}
