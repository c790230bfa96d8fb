/*
 * Handles a chosen minute count by updating SleepTimer, hiding both the picker and the more-sheet,
 * and confirming the result with a toast.
 */
package `fun`.melrivik.music.stylelab.ui.player

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import `fun`.melrivik.music.data.SleepTimer

/** Schedule a sleep timer (or cancel it when minutes <= 0), close UI, toast. */
class SleepTimerPick(
    private val context: Context,
    private val sleepPicker: MutableState<Boolean>,
    private val moreOpen: MutableState<Boolean>,
) : (Int) -> Unit {
    override fun invoke(minutes: Int) {
        // Zero or any negative value cancels the timer, so the off pill's 0 takes this path too; a
        // value of 45 schedules the timer for 45 minutes.
        if (minutes <= 0) SleepTimer.cancel() else SleepTimer.schedule(minutes)
        sleepPicker.value = false
        moreOpen.value = false
        Toast.makeText(
            context,
            if (minutes <= 0) "تایمر خواب خاموش شد" else "تایمر خواب: $minutes دقیقه",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
