/*
 * Keeps OkHttp cookies per host in memory and mirrors them into a private SharedPreferences string
 * set so they survive restarts. The constructor reloads the stored set into the cache,
 * saveFromResponse updates the cache and rewrites storage, loadForRequest reads only the cache,
 * and clear wipes both. The main site, its www host and the CDN are paired, so cookies saved for
 * one are also stored for, or looked up from, the other.
 */
package `fun`.melrivik.music.data.network

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class PersistentCookieJar(context: Context) : CookieJar {
    private val prefs = context.getSharedPreferences("ipot_cookies", Context.MODE_PRIVATE)
    private val cache = mutableMapOf<String, MutableList<Cookie>>()

    init {
        // Each stored entry has the form "host||cookie".
        val stored = prefs.getStringSet("cookies", emptySet()) ?: emptySet()
        for (raw in stored) {
            val parts = raw.split("||", limit = 2)
            if (parts.size == 2) {
                val host = parts[0]
                // Stored entries carry no scheme, so https is assumed for parsing, and entries
                // that fail to parse are skipped.
                val url = "https://$host/".toHttpUrlOrNull() ?: continue
                val cookie = Cookie.parse(url, parts[1]) ?: continue
                cache.getOrPut(host) { mutableListOf() }.add(cookie)
            }
        }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (cookies.isEmpty()) return

        val hosts = linkedSetOf(url.host)

        // The main site and the CDN share cookies.
        when (url.host) {
            "music.example" -> hosts.add("cdn.music.example")
            "www.music.example" -> hosts.add("cdn.music.example")
            "cdn.music.example" -> hosts.add("music.example")
        }

        for (host in hosts) {
            val list = cache.getOrPut(host) { mutableListOf() }

            for (cookie in cookies) {
                // Replacement is by name alone within a host, so a cookie already past its expiry
                // removes the stored one of that name and adds nothing, which is how deletions
                // take effect.
                list.removeAll { it.name == cookie.name }
                if (cookie.expiresAt > System.currentTimeMillis()) {
                    list.add(cookie)
                }
            }
        }

        persist()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()

        val hosts = linkedSetOf(url.host)

        when (url.host) {
            "music.example" -> hosts.add("cdn.music.example")
            "www.music.example" -> hosts.add("cdn.music.example")
            "cdn.music.example" -> hosts.add("music.example")
        }

        // putIfAbsent keeps the first cookie per name, so the request's own host wins over its
        // pair: a request to cdn.music.example gets the CDN's "sid" when both hold one.
        val byName = LinkedHashMap<String, Cookie>()

        for (host in hosts) {
            cache[host]
                .orEmpty()
                .filter { it.expiresAt > now }
                .forEach { byName.putIfAbsent(it.name, it) }
        }

        return byName.values.toList()
    }

    private fun persist() {
        val out = mutableSetOf<String>()
        for ((host, cookies) in cache) {
            // Cookie.toString gives the Set-Cookie form that Cookie.parse reads back in init.
            for (cookie in cookies) out.add("$host||$cookie")
        }
        // The whole set is rewritten on each save, and apply writes it asynchronously.
        prefs.edit().putStringSet("cookies", out).apply()
    }

    @Synchronized
    fun clear() {
        cache.clear()
        prefs.edit().remove("cookies").apply()
    }
}
