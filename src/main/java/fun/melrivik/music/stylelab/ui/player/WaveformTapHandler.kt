package `fun`.melrivik.music.stylelab.ui.player

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

@Suppress("FunctionName")
internal class WaveformTapHandler(
    private val onProgressChange: (Float) -> Unit,
    private val scope: PointerInputScope,
    private val onProgressChangeFinished: () -> Unit,
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        // x over width gives 0..1, so 150 px on 600 px is 0.25.
        onProgressChange((offset.x / scope.size.width).coerceIn(0f, 1f))
        // A tap commits immediately.
        onProgressChangeFinished()
    }
}
