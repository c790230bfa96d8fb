package `fun`.melrivik.music.stylelab.ui.player

/**
 * Adapts the finish callback to a plain no-argument function.
 */
@Suppress("FunctionName")
internal class WaveformFinishedAction(
    private val onProgressChangeFinished: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        onProgressChangeFinished()
    }
}
