/*
 * Copies a chosen history entry into the query state, replacing any current text.
 */
package `fun`.melrivik.music.stylelab.ui.search

import androidx.compose.runtime.MutableState

internal class SetQueryToItem(
    private val item: String,
    private val query: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        query.value = item
    }
}
