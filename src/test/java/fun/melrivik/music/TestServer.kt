// Starts stubs/StubServer, which stands in for the app's music server (that server can't be had).
package `fun`.melrivik.music

import `fun`.melrivik.music.stubs.StubServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * Starts the stub server once per JVM and sets the system property ipot.server to its base URL,
 * which ApiClient reads. Robolectric may load this class in several class loaders, so the URL is
 * kept in the (JVM-wide) system property and reused while it answers.
 */
object TestServer {
    private const val KEY = "ipot.server"

    fun ensureStarted(): String = synchronized(System.getProperties()) {
        System.getProperty(KEY)?.takeIf { reachable(it) }?.let { return it }
        val url = StubServer.start().baseUrl
        System.setProperty(KEY, url)
        url
    }

    private fun reachable(url: String): Boolean = try {
        val c = URL(url).openConnection() as HttpURLConnection
        c.connectTimeout = 1000
        c.readTimeout = 2000
        try { c.responseCode in 200..499 } finally { c.disconnect() }
    } catch (_: Exception) {
        false
    }
}
