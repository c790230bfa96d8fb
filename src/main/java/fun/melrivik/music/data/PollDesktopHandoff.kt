/*
 * Runs the desktop hand-off loop for a pending login, calling the server every 1.5 s while the
 * shared logging-in flag stays true. The tick and consecutiveFailures refs let the caller read the
 * counts after return. A ready response with a token is applied through AuthManager and ends the
 * loop; running out of time sets an error.
 */
package `fun`.melrivik.music.data

import `fun`.melrivik.music.data.network.ApiClient
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

// Polls the desktop hand-off endpoint until an SSO token arrives, the deadline passes or login is cancelled.
internal suspend fun pollDesktopHandoff(
    deadline: Long,
    tick: Ref.IntRef,
    device: String,
    consecutiveFailures: Ref.IntRef,
) {
    // Clearing _isLoggingIn elsewhere cancels polling once the current iteration finishes.
    while (System.currentTimeMillis() < deadline && AuthManager._isLoggingIn.value) {
        tick.element++
        try {
            val resp = ApiClient.api.desktopHandoff(device, 1)
            if (consecutiveFailures.element > 0) {
                AuthManager.logAuth("poll #${tick.element}: recovered after ${consecutiveFailures.element} failure(s)")
            }
            // Any successful call resets the streak, so only failures at the end choose the error
            // text.
            consecutiveFailures.element = 0
            if (resp.ready && !resp.sso.isNullOrEmpty()) {
                AuthManager.logAuth("poll #${tick.element}: ready=true, sso received -> applying")
                AuthManager.applySso(resp.sso, resp.userId ?: "", resp.name ?: "", resp.pic ?: "")
                return
            } else {
                AuthManager.logAuth("poll #${tick.element}: ready=${resp.ready}, no sso yet")
            }
        } catch (e: Exception) {
            consecutiveFailures.element++
            AuthManager.logAuth("poll #${tick.element}: FAILED (${e.javaClass.simpleName}: ${e.message}) — ${consecutiveFailures.element} in a row")
        }
        delay(1500)
    }
    // Reached only on timeout or cancel; a cleared flag means cancel, so no error is set.
    if (AuthManager._isLoggingIn.value) {
        AuthManager._isLoggingIn.value = false
        AuthManager.logAuth("startPolling(): gave up after ${tick.element} attempts, ${consecutiveFailures.element} consecutive failures at the end")
        // For example, a deadline hit after three failed calls in a row gives the connection
        // message.
        AuthManager._loginError.value = if (consecutiveFailures.element > 0)
            "ارتباط با سرور برقرار نشد. اینترنت را بررسی کنید و دوباره تلاش کنید."
        else
            "ورود کامل نشد. لطفاً دوباره تلاش کنید یا از «ورود سریع مهمان» استفاده کنید."
    }
}
