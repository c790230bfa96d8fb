/*
 * Wraps a tab-selection callback as a function object that plays a text-handle-move haptic, then
 * forwards the chosen tab unchanged.
 */
package `fun`.melrivik.music.stylelab.ui.dock

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

private class DockTabSelectHaptic(
    private val haptics: HapticFeedback,
    private val onSelectTab: (DockTab) -> Unit,
) : (DockTab) -> Unit {
    override fun invoke(tab: DockTab) {
        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        onSelectTab(tab)
    }
}
