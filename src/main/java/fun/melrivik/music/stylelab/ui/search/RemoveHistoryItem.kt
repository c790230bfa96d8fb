/*
 * Deletes one entry from stored search history and replaces the history state with the list the
 * store returns.
 */
package `fun`.melrivik.music.stylelab.ui.search

import android.content.Context
import androidx.compose.runtime.MutableState

internal class RemoveHistoryItem(
    private val context: Context,
    private val item: String,
    private val history: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        history.value = SearchHistoryStore.remove(context, item)
    }
}
