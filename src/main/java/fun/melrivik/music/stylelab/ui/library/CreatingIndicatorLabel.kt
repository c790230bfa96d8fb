/*
 * Draws the create button's label inside a row, showing a small spinner while the held flag is
 * true and the text label otherwise.
 */
package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `fun`.melrivik.music.stylelab.ui.theme.AccentBlack as accentBlack
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily as vazirmatnFontFamily

internal class CreatingIndicatorLabel(private val creating: MutableState<Boolean>) {
    @Composable
    fun RowScope.Content() {
        // Reading the state's value here makes this composable recompose whenever the flag
        // changes, so the spinner and text swap without other wiring.
        if (creating.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                color = accentBlack,
                strokeWidth = 2.dp
            )
        } else {
            Text("ساخت و افزودن", fontFamily = vazirmatnFontFamily)
        }
    }
}
