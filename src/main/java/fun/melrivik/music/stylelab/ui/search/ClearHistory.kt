/*
 * Clears stored search history, then empties the in-memory history state so anything reading it
 * sees no entries.
 */
package `fun`.melrivik.music.stylelab.ui.search

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.collections.emptyList

internal class ClearHistory(
    private val context: Context,
    private val history: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        SearchHistoryStore.clear(context)
        history.value = emptyList()
    }
}
