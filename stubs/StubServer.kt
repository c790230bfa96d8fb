// Stands in for the app's music server, which can't be had: a small working server written from the
// app's callers (IpotApi, ApiClient.streamUrl, DownloadManager, resolveCoverUrl's proxy_image, the
// guest login and logout requests, the desktop hand-off) and the sign-in page the hand-off opens.
// State lives in memory: catalogue (stubs/catalogue.json), users, sessions, likes, follows,
// history, playlists and hand-off tokens. Only the JDK's HttpServer and Gson are used.
package `fun`.melrivik.music.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class StubServer private constructor(dir: File) {

    private class Track(
        val id: String, val title: String, val artist: String, val album: String, val cover: String,
        val durationMs: Long, val plays: Int = 0, val lines: List<Pair<Double, String>> = emptyList(),
        val plain: String? = null,
    )

    private class Album(val id: String, val albumId: Long?, val title: String, val artist: String, val cover: String, val year: Int)
    private class Artist(val id: String, val name: String, val avatar: String)
    private class Followed(val name: String, val avatar: String)

    private class User(val id: String, val name: String, val pic: String) {
        val likes = mutableListOf<Track>() // newest first
        val follows = mutableListOf<Followed>() // newest first
        val history = mutableListOf<Track>() // newest first
    }

    private class Playlist(val id: String, var title: String, val cover: String, val owner: User) {
        var isPublic = false
        val tracks = mutableListOf<Track>()
    }

    private class Reply(
        val status: Int, val type: String, val body: ByteArray,
        val headers: Map<String, String> = emptyMap(), val ranges: Boolean = false,
    )

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val lock = Any()
    private val artists = mutableListOf<Artist>()
    private val albums = mutableListOf<Album>()
    private val tracks = mutableListOf<Track>()
    private val featured = mutableListOf<Track>()
    private val tone: ByteArray = File(dir, "tone.mp3").readBytes()
    private val sessions = mutableMapOf<String, User>()
    private val handoffs = mutableMapOf<String, Pair<String, User>>() // device -> (sso, user)
    private val playlists = mutableListOf<Playlist>()
    private var nextGuest = 1
    private val demo = User("u-listener", "Test Listener", DEMO_PIC) // the fixed profile the sign-in page logs in
    private var nextPlaylist = 1

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool { r ->
        Thread(r, "stub-server").apply { isDaemon = true }
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        val root = JsonParser.parseString(File(dir, "catalogue.json").readText()).asJsonObject
        root.getAsJsonArray("artists").forEach {
            val o = it.asJsonObject
            artists += Artist(o.str("id"), o.str("name"), o.str("avatar"))
        }
        root.getAsJsonArray("albums").forEach {
            val o = it.asJsonObject
            albums += Album(o.str("id"), o.get("album_id")?.asLong, o.str("title"), o.str("artist"), o.str("cover"), o.get("year")?.asInt ?: 0)
        }
        root.getAsJsonArray("tracks").forEach {
            val o = it.asJsonObject
            val album = albums.firstOrNull { a -> a.title == o.str("album") && a.artist == o.str("artist") }
            tracks += Track(
                id = o.str("id"), title = o.str("title"), artist = o.str("artist"), album = o.str("album"),
                cover = o.get("cover")?.asString ?: album?.cover.orEmpty(),
                durationMs = o.get("duration_ms")?.asLong ?: 2000L,
                plays = o.get("plays")?.asInt ?: 0,
                lines = o.getAsJsonArray("lyrics")?.map { l -> parseLrc(l.asString) }.orEmpty(),
                plain = o.get("plain_lyrics")?.asString,
            )
        }
        root.getAsJsonArray("featured").forEach { id -> tracks.firstOrNull { it.id == id.asString }?.let { featured += it } }
        server.createContext("/") { ex -> handle(ex) }
        server.executor = executor
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    // ---- HTTP plumbing ----

    private fun handle(ex: HttpExchange) {
        try {
            val reply = try {
                synchronized(lock) { route(ex) }
            } catch (e: Exception) {
                json(500, mapOf("success" to false, "error" to (e.message ?: e.javaClass.simpleName)))
            }
            send(ex, reply)
        } catch (_: Exception) {
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, reply: Reply) {
        var status = reply.status
        var body = reply.body
        ex.responseHeaders.add("Content-Type", reply.type)
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        if (reply.ranges) {
            ex.responseHeaders.add("Accept-Ranges", "bytes")
            val range = ex.requestHeaders.getFirst("Range")
            val m = range?.let { Regex("""bytes=(\d*)-(\d*)""").matchEntire(it.trim()) }
            if (m != null && status == 200) {
                val size = body.size
                val (a, b) = m.destructured
                val start = if (a.isEmpty()) size - (b.toIntOrNull() ?: 0) else a.toLongOrNull()?.coerceAtMost(Int.MAX_VALUE.toLong())?.toInt() ?: size
                val end = if (a.isEmpty() || b.isEmpty()) size - 1 else minOf(b.toLongOrNull() ?: 0L, size - 1L).toInt()
                if (start < 0 || start >= size || end < start) {
                    ex.responseHeaders.add("Content-Range", "bytes */$size")
                    status = 416
                    body = ByteArray(0)
                } else {
                    ex.responseHeaders.add("Content-Range", "bytes $start-$end/$size")
                    status = 206
                    body = body.copyOfRange(start, end + 1)
                }
            }
        }
        if (ex.requestMethod == "HEAD") {
            ex.responseHeaders.add("Content-Length", body.size.toString())
            ex.sendResponseHeaders(status, -1)
            return
        }
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
    }

    private fun json(status: Int, value: Any, headers: Map<String, String> = emptyMap()) =
        Reply(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray(), headers)

    private fun ok(value: Any) = json(200, value)

    private fun fail(error: String, status: Int = 200) = json(status, mapOf("success" to false, "error" to error))

    private fun html(status: Int, text: String, headers: Map<String, String> = emptyMap()) = Reply(
        status, "text/html; charset=utf-8",
        "<!doctype html><meta charset=\"utf-8\"><title>Sign in</title><p>$text</p>".toByteArray(), headers,
    )

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val kv = it.split('=', limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }

    private fun bodyJson(ex: HttpExchange): JsonObject? = try {
        JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).takeIf { it.isJsonObject }?.asJsonObject
    } catch (_: Exception) {
        null
    }

    private fun sessionOf(ex: HttpExchange): String? =
        ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
            .firstOrNull { it.startsWith("session=") }?.substringAfter('=')

    private fun newSession(user: User): String =
        UUID.randomUUID().toString().replace("-", "").also { sessions[it] = user }

    private fun cookie(sid: String) = mapOf("Set-Cookie" to "session=$sid; Path=/; HttpOnly")

    // ---- routes ----

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.rawPath
        val method = ex.requestMethod
        val q = query(ex)
        val user = sessionOf(ex)?.let { sessions[it] }
        val post = method == "POST"
        val isGet = method == "GET" || method == "HEAD"
        val posts = setOf(
            "/api/artist/follow", "/api/like", "/api/history/add", "/api/playlists/create", "/api/playlists/add-track",
            "/api/playlists/rename", "/api/playlists/delete", "/api/playlists/remove-track", "/api/playlists/set-public",
        )
        if (path in posts && !post) return json(405, mapOf("error" to "use POST"))
        if (path !in posts && !isGet) return json(405, mapOf("error" to "use GET"))
        return when {
            path == "/" -> Reply(200, "text/plain; charset=utf-8", "Stub music server (stands in for the app's server)\n".toByteArray())
            path == "/login/guest" -> guestLogin()
            path == "/logout" -> {
                sessionOf(ex)?.let { sessions.remove(it) }
                json(200, mapOf("success" to true), mapOf("Set-Cookie" to "session=; Path=/; Max-Age=0"))
            }
            path == "/login/desktop" -> signInPage(q["device"])
            path == "/api/desktop/handoff" -> handoff(q["device"], q["consume"] != "0")
            path == "/api/search" -> search(q["q"].orEmpty(), q["limit"]?.toIntOrNull()?.takeIf { it > 0 } ?: 40)
            path == "/api/feed" -> ok(
                mapOf(
                    "personalized" to (user != null),
                    "recommended" to recommended(user).map { dto(it) },
                    "recent_history" to user?.history.orEmpty().take(10).map { dto(it) },
                ),
            )
            path == "/api/artist" -> artist(q["name"].orEmpty(), user)
            path == "/api/album" -> album(q["id"], q["name"], q["artist"])
            path == "/api/lyrics" -> lyrics(q["title"].orEmpty(), q["artist"].orEmpty())
            path == "/api/artist/follow" -> follow(bodyJson(ex), user)
            path == "/api/like" -> like(bodyJson(ex), user)
            path == "/api/likes" -> ok(user?.likes.orEmpty().map { dto(it) })
            path == "/api/history/add" -> addHistory(bodyJson(ex), user)
            path == "/api/history" -> ok(user?.history.orEmpty().map { dto(it) })
            path == "/api/user/followed-artists" -> ok(user?.follows.orEmpty().map { mapOf("name" to it.name, "avatar" to it.avatar) })
            path == "/api/user/followed-feed" -> ok(
                mapOf(
                    "artists" to user?.follows.orEmpty().map { mapOf("name" to it.name, "avatar" to it.avatar) },
                    "tracks" to followedTracks(user).map { dto(it) },
                ),
            )
            path == "/api/playlists" -> ok(visiblePlaylists(user, q["owned_only"] == "1").map { dto(it, user) })
            path == "/api/public-playlists" -> ok(playlists.filter { it.isPublic }.map { dto(it, user) })
            path in posts && path.startsWith("/api/playlists/") -> playlistMutation(path.removePrefix("/api/playlists/"), bodyJson(ex), user)
            path == "/api/stream" || path == "/api/download" -> audio(q["title"].orEmpty(), q["artist"].orEmpty(), path.endsWith("download"))
            path == "/proxy_image" -> {
                val url = q["url"].orEmpty()
                if (!url.startsWith("http://") && !url.startsWith("https://")) json(400, mapOf("error" to "url required"))
                else Reply(200, "image/png", solidPng(url.hashCode())) // the stand-in has no outside network
            }
            path.startsWith("/static/covers/") -> {
                val known = artists.map { it.avatar } + albums.map { it.cover } + tracks.map { it.cover } + DEMO_PIC
                if (path in known) Reply(200, "image/png", solidPng(path.hashCode())) else json(404, mapOf("error" to "not found"))
            }
            else -> json(404, mapOf("error" to "not found"))
        }
    }

    // ---- login, sign-in page, hand-off ----

    private fun guestLogin(): Reply {
        val n = nextGuest++
        val user = User("guest-$n", "Guest $n", "")
        return json(200, mapOf("success" to true, "user_id" to user.id, "name" to user.name), cookie(newSession(user)))
    }

    /** The page the app's hand-off login opens in a browser: signs the demo listener in for that device. */
    private fun signInPage(device: String?): Reply {
        if (device.isNullOrBlank()) return html(400, "Missing device.")
        handoffs[device] = newSession(demo) to demo
        return html(200, "Signed in as ${demo.name}. You can return to the app.", cookie(newSession(demo)))
    }

    private fun handoff(device: String?, consume: Boolean): Reply {
        if (device.isNullOrBlank()) return json(400, mapOf("ready" to false, "error" to "device required"))
        val (sso, user) = handoffs[device] ?: return ok(mapOf("ready" to false))
        if (consume) handoffs.remove(device)
        return ok(mapOf("ready" to true, "user_id" to user.id, "name" to user.name, "pic" to absolute(user.pic), "sso" to sso))
    }

    /** The profile picture as a full URL, as a browser-side sign-in service hands it over. */
    private fun absolute(pic: String) = if (pic.startsWith("/")) baseUrl.trimEnd('/') + pic else pic

    // ---- catalogue ----

    private fun search(query: String, limit: Int): Reply {
        val s = query.trim().lowercase()
        if (s.isEmpty()) {
            return ok(mapOf("artists" to emptyList<Any>(), "albums" to emptyList<Any>(), "tracks" to featured.take(limit).map { dto(it) }))
        }
        return ok(
            mapOf(
                "artists" to artists.filter { s in it.name.lowercase() }.take(limit)
                    .map { mapOf("id" to it.id, "name" to it.name, "cover" to it.avatar) },
                "albums" to albums.filter { s in it.title.lowercase() || s in it.artist.lowercase() }.take(limit).map { dto(it) },
                "tracks" to tracks.filter { t -> listOf(t.title, t.artist, t.album).any { s in it.lowercase() } }.take(limit).map { dto(it) },
            ),
        )
    }

    private fun artist(name: String, user: User?): Reply {
        val a = artists.firstOrNull { it.name.equals(name.trim(), ignoreCase = true) }
            ?: return json(404, mapOf("artist" to false, "error" to "artist not found"))
        return ok(
            mapOf(
                "artist" to true, "name" to a.name, "avatar" to a.avatar,
                "is_following" to (user?.follows.orEmpty().any { it.name.equals(a.name, ignoreCase = true) }),
                "albums" to albums.filter { it.artist == a.name }.sortedByDescending { it.year }.map { dto(it) },
                "tracks" to tracks.filter { it.artist == a.name }.sortedByDescending { it.plays }.map { dto(it) },
            ),
        )
    }

    private fun album(id: String?, name: String?, artist: String?): Reply {
        val a = albums.firstOrNull { id != null && (it.id == id || it.albumId?.toString() == id) }
            ?: albums.firstOrNull { al ->
                listOfNotNull(name, id).any { al.title.equals(it, ignoreCase = true) } &&
                    (artist.isNullOrBlank() || al.artist.equals(artist, ignoreCase = true))
            }
            ?: return json(404, mapOf("album" to false, "error" to "album not found"))
        return ok(
            mapOf(
                "album" to true, "album_id" to a.albumId, "title" to a.title, "artist" to a.artist, "cover" to a.cover,
                "tracks" to tracks.filter { it.album == a.title && it.artist == a.artist }.map { dto(it) },
            ),
        )
    }

    private fun lyrics(title: String, artist: String): Reply {
        val t = tracks.firstOrNull { it.title.equals(title.trim(), true) && it.artist.equals(artist.trim(), true) }
        return when {
            t != null && t.lines.isNotEmpty() -> ok(
                mapOf(
                    "found" to true, "synced" to true,
                    "lines" to t.lines.map { mapOf("time" to it.first, "text" to it.second) },
                    "plain" to t.lines.joinToString("\n") { it.second },
                ),
            )
            t?.plain != null -> ok(mapOf("found" to true, "synced" to false, "plain" to t.plain, "lines" to emptyList<Any>()))
            else -> ok(mapOf("found" to false, "synced" to false, "lines" to emptyList<Any>()))
        }
    }

    private fun audio(title: String, artist: String, download: Boolean): Reply {
        val t = tracks.firstOrNull { it.title.equals(title.trim(), true) && it.artist.equals(artist.trim(), true) }
            ?: return json(404, mapOf("error" to "track not found"))
        val headers = if (download) mapOf("Content-Disposition" to "attachment; filename=\"${t.id}.mp3\"") else emptyMap()
        return Reply(200, "audio/mpeg", tone, headers, ranges = true)
    }

    /** Tracks by followed artists first, then by artists of liked tracks, then by plays. */
    private fun recommended(user: User?): List<Track> = tracks.sortedWith(
        compareByDescending<Track> { t ->
            (if (user?.follows.orEmpty().any { it.name.equals(t.artist, true) }) 2 else 0) +
                (if (user?.likes.orEmpty().any { it.artist == t.artist }) 1 else 0)
        }.thenByDescending { it.plays },
    ).take(20)

    /** Newest albums first. */
    private fun followedTracks(user: User?): List<Track> {
        val names = user?.follows.orEmpty().map { it.name.lowercase() }
        val year = { t: Track -> albums.firstOrNull { it.title == t.album && it.artist == t.artist }?.year ?: 0 }
        return tracks.filter { it.artist.lowercase() in names }
            .sortedWith(compareByDescending<Track> { year(it) }.thenByDescending { it.plays }).take(30)
    }

    /** A track sent by the app: the catalogue's copy when known, else the track as sent. */
    private fun trackOf(body: JsonObject?): Track? {
        val o = body?.get("track")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        val id = o.str("id")
        val title = o.str("title").trim()
        val artist = o.str("artist").trim()
        tracks.firstOrNull { id.isNotBlank() && it.id == id }?.let { return it }
        tracks.firstOrNull { it.title.equals(title, true) && it.artist.equals(artist, true) }?.let { return it }
        if (title.isEmpty()) return null
        return Track(id.ifBlank { "${title}_$artist" }, title, artist, o.str("album"), o.str("cover"), o.get("duration_ms")?.asLong ?: 0L)
    }

    // ---- per-user state ----

    private fun follow(body: JsonObject?, user: User?): Reply {
        if (user == null) return ok(mapOf("success" to false, "is_following" to false, "message" to "login required"))
        val name = body?.str("name")?.trim().orEmpty()
        if (name.isEmpty()) return ok(mapOf("success" to false, "is_following" to false, "message" to "name required"))
        val known = artists.firstOrNull { it.name.equals(name, true) }
        val existing = user.follows.firstOrNull { it.name.equals(name, true) }
        if (existing != null) {
            user.follows.remove(existing)
        } else {
            user.follows.add(0, Followed(known?.name ?: name, known?.avatar ?: body?.str("avatar").orEmpty()))
        }
        return ok(mapOf("success" to true, "is_following" to (existing == null), "message" to if (existing == null) "followed" else "unfollowed"))
    }

    private fun like(body: JsonObject?, user: User?): Reply {
        if (user == null) return fail("login required", 401)
        val t = trackOf(body) ?: return fail("track required", 400)
        val existing = user.likes.firstOrNull { it.id == t.id }
        if (existing != null) user.likes.remove(existing) else user.likes.add(0, t)
        return ok(mapOf("liked" to (existing == null), "likes" to user.likes.map { it.id }, "liked_tracks" to user.likes.map { dto(it) }))
    }

    private fun addHistory(body: JsonObject?, user: User?): Reply {
        if (user == null) return fail("login required", 401)
        val t = trackOf(body) ?: return fail("track required", 400)
        user.history.removeAll { it.id == t.id }
        user.history.add(0, t)
        if (user.history.size > 100) user.history.subList(100, user.history.size).clear()
        return ok(mapOf("success" to true))
    }

    /** Own playlists, plus other listeners' public ones (shared) unless owned only. */
    private fun visiblePlaylists(user: User?, ownedOnly: Boolean): List<Playlist> =
        if (user == null) emptyList()
        else playlists.filter { it.owner == user || (!ownedOnly && it.isPublic) }

    private fun playlistMutation(action: String, body: JsonObject?, user: User?): Reply {
        if (user == null) return fail("login required")
        if (body == null) return fail("bad request")
        if (action == "create") {
            val title = body.str("title").trim()
            if (title.isEmpty()) return fail("title required")
            val p = Playlist("pl-${nextPlaylist++}", title, body.str("cover"), user)
            playlists += p
            return mutated(p, user)
        }
        val p = playlists.firstOrNull { it.id == body.str("playlist_id") } ?: return fail("playlist not found")
        if (p.owner != user) return fail("not your playlist")
        when (action) {
            "add-track" -> {
                val t = trackOf(body) ?: return fail("track required")
                if (p.tracks.any { it.id == t.id }) return fail("track already in playlist")
                p.tracks += t
            }
            "remove-track" -> {
                val t = trackOf(body) ?: return fail("track required")
                if (!p.tracks.removeAll { it.id == t.id }) return fail("track not in playlist")
            }
            "rename" -> {
                val title = body.str("title").trim()
                if (title.isEmpty()) return fail("title required")
                p.title = title
            }
            "delete" -> {
                playlists.remove(p)
                return ok(mapOf("success" to true, "playlists" to visiblePlaylists(user, true).map { dto(it, user) }))
            }
            "set-public" -> {
                val flag = body.get("is_public")?.takeIf { it.isJsonPrimitive } ?: return fail("is_public required")
                p.isPublic = flag.asBoolean
            }
            else -> return json(404, mapOf("success" to false, "error" to "not found"))
        }
        return mutated(p, user)
    }

    private fun mutated(p: Playlist, user: User) =
        ok(mapOf("success" to true, "playlist" to dto(p, user), "playlists" to visiblePlaylists(user, true).map { dto(it, user) }))

    // ---- JSON shapes (names as the app's DTOs read them) ----

    private fun dto(t: Track) = mapOf(
        "id" to t.id, "title" to t.title, "artist" to t.artist, "album" to t.album, "cover" to t.cover, "duration_ms" to t.durationMs,
    )

    private fun dto(a: Album) = mapOf("id" to a.id, "album_id" to a.albumId, "title" to a.title, "artist" to a.artist, "cover" to a.cover)

    private fun dto(p: Playlist, viewer: User?) = mapOf(
        "id" to p.id, "title" to p.title,
        "cover" to p.cover.ifBlank { p.tracks.firstOrNull()?.cover.orEmpty() },
        "tracks" to p.tracks.map { dto(it) }, "track_count" to p.tracks.size, "is_public" to p.isPublic,
        "owner_name" to p.owner.name, "shared" to (p.owner != viewer),
    )

    companion object {
        private const val DEMO_PIC = "/static/covers/test-listener.png"

        /** Data files: the system property ipot.stubs.dir, default "stubs" under the working dir. */
        fun defaultDir(): File = File(System.getProperty("ipot.stubs.dir") ?: "stubs").let {
            if (it.isAbsolute) it else File(System.getProperty("user.dir"), it.path)
        }

        /** Starts a fresh server on a free port of 127.0.0.1. */
        fun start(dir: File = defaultDir()): StubServer = StubServer(dir).also { it.server.start() }

        @JvmStatic
        fun main(args: Array<String>) {
            val s = start()
            println("Stub music server (stands in for the app's server) at ${s.baseUrl}")
            println("Sign-in page for the hand-off login: ${s.baseUrl}login/desktop?device=DEVICE_ID")
            Thread.currentThread().join()
        }

        private fun JsonObject.str(key: String): String =
            get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

        /** "[mm:ss.xx] text" -> (seconds, text). */
        private fun parseLrc(line: String): Pair<Double, String> {
            val m = Regex("""\[(\d+):(\d+(?:\.\d+)?)]\s*(.*)""").matchEntire(line.trim())
                ?: return 0.0 to line.trim()
            return m.groupValues[1].toInt() * 60 + m.groupValues[2].toDouble() to m.groupValues[3]
        }

        /** A tiny solid-colour 48x48 PNG, the colour picked from a seed. */
        private fun solidPng(seed: Int): ByteArray {
            val palette = intArrayOf(0x2A2438, 0x1E2A38, 0x38241E, 0x5B3A8C, 0x2E6B4F, 0x8C3A3A, 0x2F5F8A, 0x8A6D2F)
            val rgb = palette[Math.floorMod(seed, palette.size)]
            val size = 48
            val raw = ByteArrayOutputStream()
            repeat(size) {
                raw.write(0)
                repeat(size) { raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255) }
            }
            val idat = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(raw.toByteArray()) } }.toByteArray()
            val out = ByteArrayOutputStream()
            out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            fun chunk(type: String, data: ByteArray) {
                val t = type.toByteArray()
                out.write(int4(data.size)); out.write(t); out.write(data)
                out.write(int4(CRC32().apply { update(t); update(data) }.value.toInt()))
            }
            chunk("IHDR", int4(size) + int4(size) + byteArrayOf(8, 2, 0, 0, 0))
            chunk("IDAT", idat)
            chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }

        private fun int4(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())
    }
}
