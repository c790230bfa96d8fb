/*
 * Runs guest login off the main thread, with the logging-in flag set only while the request runs;
 * on success it saves a fixed guest profile to prefs and state.
 */
package `fun`.melrivik.music.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runGuestLogin(onResult: (Boolean) -> Unit) {
    AuthManager._isLoggingIn.value = true
    val ok = withContext(Dispatchers.IO) { guestLoginRequest() }
    AuthManager._isLoggingIn.value = false
    if (ok) {
        AuthManager.prefs.edit()
            .putString("user_id", "guest")
            .putString("name", "کاربر مهمان")
            .putString("pic", "")
            .apply()
        AuthManager._user.value = AuthUser("guest", "کاربر مهمان", "")
        AuthManager._isLoggedIn.value = true
    }
    // Called on failure too, after the flag is cleared.
    onResult(ok)
}
