package `fun`.melrivik.music.stylelab.ui.player

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class SeekCommitAction(
    private val onSeek: (Long) -> Unit,
    private val durationMs: Long,
    private val dragProgress: MutableState<Float?>,
) : () -> Unit {

    override fun invoke() {
        // This does nothing without a pending drag. For example, 0.25 of 200000 ms seeks to 50000.
        dragProgress.value?.let { finalProgress ->
            onSeek((durationMs * finalProgress).toLong())
            // Cleared after seeking so a repeat call won't seek again.
            dragProgress.value = null
        }
    }
}
