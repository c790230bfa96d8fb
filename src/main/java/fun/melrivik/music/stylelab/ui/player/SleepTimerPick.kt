package `fun`.melrivik.music.stylelab.ui.player

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import `fun`.melrivik.music.data.SleepTimer

/** Schedule a sleep timer (or cancel it when min <= 0), close UI, toast. */
class SleepTimerPick(
    private val context: Context,
    private val sleepPicker: MutableState<Boolean>,
    private val moreOpen: MutableState<Boolean>,
) : (Int) -> Unit {
    override fun invoke(min: Int) {
        // Zero and negative values both cancel; only positive minutes schedule.
        if (min <= 0) SleepTimer.cancel() else SleepTimer.schedule(min)
        // Both sheets close on either path, so the picker never stays open after a pick.
        sleepPicker.value = false
        moreOpen.value = false
        Toast.makeText(
            context,
            if (min <= 0) "تایمر خواب خاموش شد" else "تایمر خواب: $min دقیقه",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
