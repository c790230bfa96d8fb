/*
 * Counts down whole minutes on the main thread and publishes what is left through minutesLeft,
 * then pauses playback when the count reaches zero. Scheduling again or cancelling stops any
 * running countdown first.
 */
package `fun`.melrivik.music.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object SleepTimer {
    private val scope = CoroutineScope(Dispatchers.Main.immediate)
    private var job: Job? = null

    private val _minutesLeft = MutableStateFlow(0)
    val minutesLeft: StateFlow<Int> = _minutesLeft.asStateFlow()

    val isActive: Boolean get() = _minutesLeft.value > 0

    fun schedule(minutes: Int) {
        // Cancelling first keeps a single countdown running, and a zero or negative value just
        // clears the timer.
        cancel()
        if (minutes <= 0) return
        _minutesLeft.value = minutes
        job = scope.launch {
            var left = minutes
            while (left > 0) {
                kotlinx.coroutines.delay(60_000L)
                left--
                _minutesLeft.value = left
            }
            // Toggles only while playing, so a player that is already paused is not resumed.
            if (PlayerController.state.value.isPlaying) PlayerController.togglePlayPause()
            _minutesLeft.value = 0
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
        _minutesLeft.value = 0
    }
}
