/*
 * Logs out on the server, then clears cookies, the stored profile and the login state even if that
 * request failed.
 */
package `fun`.melrivik.music.data

import `fun`.melrivik.music.data.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runLogout() {
    withContext(Dispatchers.IO) { logoutRequest() }
    ApiClient.cookieJar.clear()
    AuthManager.prefs.edit().remove("user_id").remove("name").remove("pic").apply()
    AuthManager._user.value = null
    AuthManager._isLoggedIn.value = false
}
