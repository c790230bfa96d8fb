/*
 * Sends a blocking logout request, closes the response unread and ignores any failure.
 */
package `fun`.melrivik.music.data

import `fun`.melrivik.music.data.network.ApiClient
import okhttp3.Request

internal fun logoutRequest() {
    try {
        val req = Request.Builder().url("${ApiClient.PLAYER_URL}logout").build()
        ApiClient.client.newCall(req).execute().close()
    } catch (_: Exception) {}
}
