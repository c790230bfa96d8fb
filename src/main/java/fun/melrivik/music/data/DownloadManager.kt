/*
 * Keeps downloaded MP3s in a downloads folder under the app's files directory and publishes their
 * status as a StateFlow map keyed by an MD5 of artist and title. Only init sets dir, so it must
 * run before any method that touches files. init rebuilds the map from non-empty .mp3 files that
 * have readable .json metadata beside them. download marks an entry DOWNLOADING, streams the file
 * on the IO dispatcher, writes the metadata, then records DONE or FAILED, while remove deletes
 * both files and the entry.
 */
package `fun`.melrivik.music.data

import android.content.Context
import com.google.gson.Gson
import `fun`.melrivik.music.data.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.net.URLEncoder
import java.security.MessageDigest

object DownloadManager {
    private lateinit var dir: File
    private val gson = Gson()
    private val _downloads = MutableStateFlow<Map<String, DownloadEntry>>(emptyMap())
    val downloads: StateFlow<Map<String, DownloadEntry>> = _downloads.asStateFlow()

    fun init(context: Context) {
        dir = File(context.applicationContext.filesDir, "downloads").apply { mkdirs() }
        val restored = mutableMapOf<String, DownloadEntry>()
        // listFiles returns null when the folder can't be read, which leaves the restored map
        // empty.
        dir.listFiles { f -> f.extension == "mp3" }?.forEach { file ->
            val key = file.nameWithoutExtension
            val meta = File(dir, "$key.json")
            val track = if (meta.exists()) {
                runCatching { gson.fromJson(meta.readText(), Track::class.java) }.getOrNull()
            } else null
            // Tracks with missing or unparseable metadata, or with an empty audio file, are
            // skipped but left on disk.
            if (track != null && file.length() > 0) {
                restored[key] = DownloadEntry(key, track, DownloadState.DONE, 1f)
            }
        }
        _downloads.value = restored
    }

    /**
     * Case is folded, so "Song" by "Band" and "SONG" by "band" share one key and one file.
     */
    fun keyFor(track: Track): String = keyFor(track.title, track.artist)

    // Hex MD5 of the lowercased "artist|title" pair
    private fun keyFor(title: String, artist: String): String =
        MessageDigest.getInstance("MD5")
            .digest("$artist|$title".lowercase().toByteArray())
            .joinToString("") { "%02x".format(it) }

    fun isDownloaded(track: Track): Boolean =
        _downloads.value[keyFor(track)]?.state == DownloadState.DONE

    fun isDownloading(track: Track): Boolean =
        _downloads.value[keyFor(track)]?.state == DownloadState.DOWNLOADING

    /**
     * Returns a file only for a DONE entry whose .mp3 still exists and has content.
     */
    fun localFileFor(track: Track): File? {
        val entry = _downloads.value[keyFor(track)] ?: return null
        if (entry.state != DownloadState.DONE) return null
        val f = File(dir, "${keyFor(track)}.mp3")
        return if (f.exists() && f.length() > 0) f else null
    }

    fun downloadedTracks(): List<Track> =
        _downloads.value.values.filter { it.state == DownloadState.DONE }.map { it.track }

    suspend fun download(track: Track) {
        val key = keyFor(track)
        // Progress is only ever 0 here, or 1 on success; nothing updates it during the transfer.
        _downloads.value = _downloads.value + (key to DownloadEntry(key, track, DownloadState.DOWNLOADING, 0f))
        val ok = withContext(Dispatchers.IO) {
            try {
                val url = ApiClient.mediaBase() +
                    "api/download?title=${URLEncoder.encode(track.title, "UTF-8")}" +
                    "&artist=${URLEncoder.encode(track.artist, "UTF-8")}"
                val req = Request.Builder().url(url).build()
                ApiClient.client.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) return@withContext false
                    val body = resp.body ?: return@withContext false
                    val target = File(dir, "$key.mp3")
                    // Bytes go to a .part file first, and init lists only .mp3 files, so an
                    // interrupted copy is never restored.
                    val tmp = File(dir, "$key.mp3.part")
                    body.byteStream().use { input ->
                        tmp.outputStream().use { out -> input.copyTo(out, 65536) }
                    }
                    tmp.renameTo(target)
                    File(dir, "$key.json").writeText(gson.toJson(track))
                    true
                }
            } catch (e: Exception) { false }
        }
        _downloads.value = _downloads.value + (key to
            DownloadEntry(key, track, if (ok) DownloadState.DONE else DownloadState.FAILED, if (ok) 1f else 0f))
    }

    fun remove(track: Track) {
        val key = keyFor(track)
        File(dir, "$key.mp3").delete()
        File(dir, "$key.json").delete()
        _downloads.value = _downloads.value - key
    }
}
