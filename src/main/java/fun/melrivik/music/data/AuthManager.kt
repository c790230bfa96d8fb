package `fun`.melrivik.music.data

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import `fun`.melrivik.music.data.network.ApiClient
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object AuthManager {
    // Written by the login, hand-off and logout functions of this package; others read the views.
    val _isLoggedIn = MutableStateFlow(false)
    val _isLoggingIn = MutableStateFlow(false)
    val _user = MutableStateFlow<AuthUser?>(null)
    val _loginError = MutableStateFlow<String?>(null)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()
    val isLoggingIn: StateFlow<Boolean> = _isLoggingIn.asStateFlow()
    val user: StateFlow<AuthUser?> = _user.asStateFlow()
    val loginError: StateFlow<String?> = _loginError.asStateFlow()

    /**
     * The saved profile (user_id, name, pic) and this install's device id.
     */
    lateinit var prefs: SharedPreferences
        private set

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var pollJob: Job? = null
    private var deadline = 0L

    fun init(context: Context) {
        prefs = context.getSharedPreferences("ipot_prefs", Context.MODE_PRIVATE)
        // A saved user id means a login from an earlier run; the session cookie is kept by ApiClient.
        val id = prefs.getString("user_id", null)
        _user.value = id?.let { AuthUser(it, prefs.getString("name", "") ?: "", prefs.getString("pic", "") ?: "") }
        _isLoggedIn.value = id != null
    }

    /**
     * Made once per install and kept in prefs; logout does not remove it.
     */
    fun deviceId(): String = prefs.getString("device_id", null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }

    fun logAuth(msg: String) {
        Log.d("AuthManager", msg)
    }

    /**
     * Opens the sign-in page for this device in the browser, then polls the hand-off for up to
     * three minutes.
     */
    fun startLogin(context: Context) {
        _loginError.value = null
        _isLoggingIn.value = true
        deadline = System.currentTimeMillis() + 3 * 60_000L
        val url = "${ApiClient.PLAYER_URL}login/desktop?device=${deviceId()}"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        startPolling()
    }

    private fun startPolling() {
        pollJob?.cancel()
        logAuth("startPolling(): device=${deviceId()}")
        pollJob = scope.launch { pollDesktopHandoff(deadline, Ref.IntRef(), deviceId(), Ref.IntRef()) }
    }

    /**
     * Polls again at once instead of waiting for the next round.
     */
    fun checkLoginNow() = startPolling()

    fun cancelLogin() {
        // Cleared first, so the poll loop ends without the timeout message.
        _isLoggingIn.value = false
        pollJob?.cancel()
        logAuth("cancelLogin(): stopped by the user")
    }

    /**
     * The sso token becomes the session cookie for the server hosts.
     */
    fun applySso(sso: String, userId: String, name: String, pic: String) {
        listOf(ApiClient.BASE_URL, ApiClient.EDGE_BASE_URL, ApiClient.PLAYER_URL)
            .mapNotNull { it.toHttpUrlOrNull() }
            .distinctBy { it.host }
            .forEach { url ->
                val cookie = Cookie.Builder().name("session").value(sso).hostOnlyDomain(url.host).path("/").build()
                ApiClient.cookieJar.saveFromResponse(url, listOf(cookie))
            }
        prefs.edit().putString("user_id", userId).putString("name", name).putString("pic", pic).apply()
        _user.value = AuthUser(userId, name, pic)
        _loginError.value = null
        _isLoggedIn.value = true
        _isLoggingIn.value = false
        logAuth("applySso(): logged in as $userId")
    }
}
