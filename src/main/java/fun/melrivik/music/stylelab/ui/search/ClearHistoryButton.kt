/*
 * Shows a small clickable text inside a lazy list item that wipes search history through
 * ClearHistory when tapped.
 */
package `fun`.melrivik.music.stylelab.ui.search

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted

internal class ClearHistoryButton(
    private val context: Context,
    private val history: MutableState<List<String>>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            text = "پاک کردن تاریخچه",
            modifier = Modifier
                .clickable(onClick = ClearHistory(context, history))
                .padding(vertical = 4.dp),
            color = textMuted,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
