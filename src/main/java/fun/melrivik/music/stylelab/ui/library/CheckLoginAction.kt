/*
 * Exposes a shared no-argument callback that calls AuthManager.checkLoginNow when invoked.
 */
package `fun`.melrivik.music.stylelab.ui.library

import `fun`.melrivik.music.data.AuthManager

val CheckLoginAction: () -> Unit = { AuthManager.checkLoginNow() }
