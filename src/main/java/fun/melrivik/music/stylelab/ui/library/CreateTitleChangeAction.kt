/*
 * Copies each edit of the title text into the held state untrimmed, replacing the previous value.
 */
package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.runtime.MutableState

internal class CreateTitleChangeAction(private val createTitle: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        createTitle.value = it
    }
}
