/*
 * Sends a blocking guest-login request tagged with this device id and returns false on any non-2xx
 * reply or thrown exception.
 */
package `fun`.melrivik.music.data

import `fun`.melrivik.music.data.network.ApiClient
import okhttp3.Request

internal fun guestLoginRequest(): Boolean = try {
    val url = "${ApiClient.PLAYER_URL}login/guest?desktop=1&device=${AuthManager.deviceId()}"
    val req = Request.Builder().url(url).build()
    ApiClient.client.newCall(req).execute().use { resp -> resp.isSuccessful }
} catch (_: Exception) { false }
