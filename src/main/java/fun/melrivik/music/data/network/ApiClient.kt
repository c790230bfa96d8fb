/*
 * Holds one shared HTTP stack for the app. init must run first to set the context and cookie jar;
 * client and api are then built lazily on first use and share one OkHttpClient. init also starts a
 * background probe of the edge host. Its result in edgeReachable decides two things: whether the
 * interceptor moves read-only catalog requests from the origin host to the edge host, and which
 * base mediaBase and streamUrl return. Until the probe succeeds, traffic stays on the origin.
 */
package `fun`.melrivik.music.data.network

import android.content.Context
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    // The JVM system property ipot.server, when set, points these at another server (e.g. a local stub).
    val BASE_URL = System.getProperty("ipot.server") ?: "https://music-service.example/"
    // Edge mirror of BASE_URL, preferred once it has been probed as reachable
    val EDGE_BASE_URL = System.getProperty("ipot.server") ?: "https://cdn.music-service.example/"
    // Host of the sign-in pages, guest login and logout.
    val PLAYER_URL = System.getProperty("ipot.server") ?: "https://player.example/"

    /**
     * Set only by init. clientLazy reads it for the cache directory, so touching client or api
     * before init throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    lateinit var cookieJar: PersistentCookieJar
        private set

    private var initialized = false

    /**
     * Three states: null while the probe runs, true after a successful response, and false after a
     * failed status or exception. Only true enables the edge.
     */
    private val edgeReachable = AtomicReference<Boolean?>(null)

    /**
     * Rewrites only requests to the literal origin host whose method and path pass shouldUseEdge.
     * Scheme, path and query are kept, and only the host changes.
     */
    private val edgePreferInterceptor = Interceptor { chain ->
        val req = chain.request()
        val path = req.url.encodedPath
        val host = req.url.host
        if (edgeReachable.get() == true &&
            host == "music-service.example" &&
            shouldUseEdge(req.method, path)
        ) {
            val edgeUrl = req.url.newBuilder().host("cdn.music-service.example").build()
            chain.proceed(req.newBuilder().url(edgeUrl).build())
        } else {
            chain.proceed(req)
        }
    }

    /**
     * Built on first access of client, with a 64 MiB disk cache under the app cache dir. The edge
     * interceptor is added before logging, so the logged URL is the rewritten one.
     */
    private val clientLazy = lazy {
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        val cacheDir = File(appContext.cacheDir, "http_cache")
        val cache = Cache(cacheDir, 64L * 1024 * 1024)
        OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .cache(cache)
            .addInterceptor(edgePreferInterceptor)
            .addInterceptor(logging)
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Retrofit resolves endpoints against BASE_URL and uses the shared client, so edge rewriting
     * applies to api calls too.
     */
    private val apiLazy = lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(IpotApi::class.java)
    }

    val client: OkHttpClient get() = clientLazy.value
    val api: IpotApi get() = apiLazy.value

    /**
     * Only GET and HEAD qualify, and only under these prefixes. For example, GET /api/album/5 goes
     * to the edge, while POST /api/search or GET /api/playlist stays on the origin.
     */
    private fun shouldUseEdge(method: String, path: String): Boolean {
        if (!method.equals("GET", ignoreCase = true) &&
            !method.equals("HEAD", ignoreCase = true)
        ) return false
        return when {
            path.startsWith("/api/search") -> true
            path.startsWith("/api/artist") -> true
            path.startsWith("/api/album") -> true
            path.startsWith("/api/stream") -> true
            path.startsWith("/api/feed") -> true
            path.startsWith("/api/lyrics") -> true
            path.startsWith("/proxy_image") -> true
            path.startsWith("/static/") -> true
            else -> false
        }
    }

    fun init(context: Context) {
        // Repeated calls return at once, so the probe runs at most once per process.
        if (initialized) return
        appContext = context.applicationContext
        cookieJar = PersistentCookieJar(appContext)
        initialized = true

        // Fire-and-forget reachability probe. Until it confirms the edge,
        // requests go straight to the origin.
        Thread {
            try {
                val probe = OkHttpClient.Builder()
                    .connectTimeout(4, TimeUnit.SECONDS)
                    .readTimeout(6, TimeUnit.SECONDS)
                    .build()
                val req = Request.Builder()
                    .url("${EDGE_BASE_URL}api/search?q=ping&limit=1")
                    .get()
                    .header("Accept", "application/json")
                    .build()
                // The probe uses its own client with no cookies or cache. Any 2xx marks the edge
                // reachable, and any other status marks it unreachable.
                probe.newCall(req).execute().use { resp ->
                    edgeReachable.set(resp.isSuccessful)
                }
            } catch (_: Exception) {
                edgeReachable.set(false)
            }
        }.start()
    }

    fun usesEdge(): Boolean = edgeReachable.get() == true

    /**
     * Chooses the base at call time, so URLs built before the probe finishes keep pointing at
     * BASE_URL.
     */
    fun mediaBase(): String = if (edgeReachable.get() == true) EDGE_BASE_URL else BASE_URL

    /**
     * Both parts are form-encoded, so spaces become plus signs. For example, title "Blue Sky" and
     * artist "A&B" give api/stream?title=Blue+Sky&artist=A%26B.
     */
    fun streamUrl(title: String, artist: String): String {
        val t = URLEncoder.encode(title, "UTF-8")
        val a = URLEncoder.encode(artist, "UTF-8")
        return "${mediaBase()}api/stream?title=$t&artist=$a"
    }
}
