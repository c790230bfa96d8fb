/*
 * Returns a callback that clears guestLoading and ignores its Boolean argument.
 */
package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.runtime.MutableState

fun guestLoadingDone(guestLoading: MutableState<Boolean>): (Boolean) -> Unit {
    return { guestLoading.value = false }
}
