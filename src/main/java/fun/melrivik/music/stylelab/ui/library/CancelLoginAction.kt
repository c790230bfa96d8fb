/*
 * Exposes a shared no-argument callback that cancels login through AuthManager.cancelLogin.
 */
package `fun`.melrivik.music.stylelab.ui.library

import `fun`.melrivik.music.data.AuthManager

val CancelLoginAction: () -> Unit = { AuthManager.cancelLogin() }
