package `fun`.melrivik.music.stylelab.ui.player

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

@Suppress("FunctionName")
internal class WaveformDragHandler(
    private val onProgressChange: (Float) -> Unit,
    private val scope: PointerInputScope,
) : (PointerInputChange, Float) -> Unit {

    override fun invoke(change: PointerInputChange, amount: Float) {
        // Consume the change so enclosing gestures don't also handle it.
        change.consume()
        val componentWidth = scope.size.width
        // Uses absolute x, not amount. Positions past either edge clamp to 0 or 1.
        onProgressChange((change.position.x / componentWidth).coerceIn(0f, 1f))
    }
}
