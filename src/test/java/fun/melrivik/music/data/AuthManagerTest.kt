/*
 * Exercises AuthManager's guest login, browser handoff login, cancel, timeout and logout against
 * the stub server under Robolectric. AuthManager's state is process-wide and outlives each test,
 * so setUp starts the server, initialises ApiClient and then AuthManager, cancels any pending
 * login and logs out. restart() clears the in-memory flows and runs init again, so assertions made
 * after it show only what was saved in preferences.
 */
package `fun`.melrivik.music.data

import android.content.Intent
import `fun`.melrivik.music.TestServer
import `fun`.melrivik.music.data.network.ApiClient
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthManagerTest {
    /**
     * A getter rather than a stored value, so each access reads the application of the test now
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.ensureStarted()
        ApiClient.init(app)
        AuthManager.init(app)
        AuthManager.cancelLogin()
        runBlocking { runLogout() }
    }

    /** A process restart: in-memory state gone, then init reads prefs again. */
    private fun restart() {
        // Writes the backing mutable flows directly, so init has to restore both from saved
        // preferences alone.
        AuthManager._user.value = null
        AuthManager._isLoggedIn.value = false
        AuthManager.init(app)
    }

    /** The test's "browser" opens the sign-in page the app asked for. */
    private fun visitSignInPage(): String {
        // Takes the intent that startLogin launched; it must open the player's desktop-login page
        // with this device's id as the device parameter.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val url = intent.data.toString()
        assertEquals("${ApiClient.PLAYER_URL}login/desktop?device=${AuthManager.deviceId()}", url)
        // Fetching the URL plays the part of the user's browser; after it, the test expects
        // polling to see a finished login.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { assertTrue(it.isSuccessful) }
        return url
    }

    /**
     * Polls cond every 50 ms until it holds or ms elapses; it never fails on timeout, so callers
     * assert afterwards.
     */
    private fun waitUntil(ms: Long, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!cond() && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    @Test
    fun guestLoginLogsInAndSurvivesRestart() = runBlocking<Unit> {
        var result: Boolean? = null
        // The outcome arrives through the callback; if it never calls back, result stays null and
        // the assertion fails.
        runGuestLogin { result = it }
        assertEquals(true, result)
        assertTrue(AuthManager.isLoggedIn.value)
        assertEquals("guest", AuthManager.user.value?.userId)
        // Creating a playlist shows the server accepts the guest session, not just that local
        // state was set.
        assertNotNull(MusicRepository.createPlaylist("Guest list"))
        restart()
        assertTrue(AuthManager.isLoggedIn.value)
        // After a restart the user is rebuilt from preferences: id guest, the Persian guest name
        // and an empty third field.
        assertEquals(AuthUser("guest", "کاربر مهمان", ""), AuthManager.user.value)
    }

    @Test
    fun handoffLoginAppliesTheSsoSession() = runBlocking<Unit> {
        AuthManager.startLogin(app)
        assertTrue(AuthManager.isLoggingIn.value)
        visitSignInPage()
        // Login completes on a background poller, so the test waits up to 10 s for isLoggedIn.
        waitUntil(10_000) { AuthManager.isLoggedIn.value }
        assertTrue(AuthManager.isLoggedIn.value)
        assertFalse(AuthManager.isLoggingIn.value)
        val user = AuthManager.user.value!!
        assertEquals("Test Listener", user.name)
        // The sso token is the session cookie: the user's own requests now succeed.
        assertNotNull(MusicRepository.createPlaylist("Handoff list"))
        restart()
        assertEquals(user, AuthManager.user.value)
    }

    @Test
    fun cancelStopsPollingWithoutAnError() {
        AuthManager.startLogin(app)
        AuthManager.cancelLogin()
        visitSignInPage()
        // 2.5 s leaves a poll that was still running time to notice the visited page; nothing may
        // change.
        Thread.sleep(2_500)
        assertFalse(AuthManager.isLoggedIn.value)
        assertFalse(AuthManager.isLoggingIn.value)
        assertNull(AuthManager.loginError.value)
    }

    @Test
    fun timeoutTellsUnfinishedFromUnreachable() = runBlocking<Unit> {
        // pollDesktopHandoff is called directly, without startLogin, so the logging-in flag is set
        // by hand; the deadline 1 s ahead bounds each call.
        AuthManager._isLoggingIn.value = true
        // A device that never signed in polls without error until the deadline, which gives the
        // "login not completed" message.
        pollDesktopHandoff(System.currentTimeMillis() + 1_000, Ref.IntRef(), "device-never-signed-in", Ref.IntRef())
        assertFalse(AuthManager.isLoggingIn.value)
        assertEquals("ورود کامل نشد. لطفاً دوباره تلاش کنید یا از «ورود سریع مهمان» استفاده کنید.", AuthManager.loginError.value)
        // Failed polls at the end (the server refuses a blank device) read as a connection problem.
        AuthManager._isLoggingIn.value = true
        pollDesktopHandoff(System.currentTimeMillis() + 1_000, Ref.IntRef(), "", Ref.IntRef())
        assertEquals("ارتباط با سرور برقرار نشد. اینترنت را بررسی کنید و دوباره تلاش کنید.", AuthManager.loginError.value)
    }

    @Test
    fun logoutClearsStateAndSavedProfile() = runBlocking<Unit> {
        runGuestLogin { }
        runLogout()
        assertFalse(AuthManager.isLoggedIn.value)
        assertNull(AuthManager.user.value)
        restart()
        assertFalse(AuthManager.isLoggedIn.value)
    }
}
