/*
 * Each call inverts the shared flag, and any composable reading that state recomposes to show or
 * hide the picker.
 */
package `fun`.melrivik.music.stylelab.ui.player

import androidx.compose.runtime.MutableState

/** Toggle the sleep-timer picker open/closed. */
class SleepPickerToggle(private val sleepPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        sleepPicker.value = !sleepPicker.value
    }
}
