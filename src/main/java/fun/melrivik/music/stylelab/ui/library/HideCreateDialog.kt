/*
 * Returns a callback that clears showCreate, hiding the dialog without creating anything.
 */
package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.runtime.MutableState

fun hideCreateDialog(showCreate: MutableState<Boolean>): () -> Unit {
    return { showCreate.value = false }
}
