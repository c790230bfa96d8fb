package `fun`.melrivik.music.stylelab.ui.player

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class DragProgressChange(
    private val dragProgress: MutableState<Float?>,
) : (Float) -> Unit {

    /**
     * This only records the drag fraction. Seeking waits for SeekCommitAction.
     */
    override fun invoke(progress: Float) {
        dragProgress.value = progress
    }
}
