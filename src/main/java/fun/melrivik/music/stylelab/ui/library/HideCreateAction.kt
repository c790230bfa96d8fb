/*
 * Sets the held show flag to false, leaving the title text and other state untouched.
 */
package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.runtime.MutableState

internal class HideCreateAction(private val showCreate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showCreate.value = false
    }
}
