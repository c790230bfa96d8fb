/*
 * Defines the track model and turns server track DTOs into it, resolving cover URLs on the way.
 * Relative paths are joined to the media base, covers from the listed hosts go through the image
 * proxy, and anything else that is not http or https becomes empty.
 */
package `fun`.melrivik.music.data

import `fun`.melrivik.music.data.network.ApiClient
import `fun`.melrivik.music.data.network.TrackDto
import java.net.URI
import java.net.URLEncoder

data class Track(
    val id: String,
    val title: String,
    val artist: String,
    val album: String = "",
    val coverUrl: String = "",
    val durationSec: Int = 0,
    val liked: Boolean = false
) {
    /**
     * Picks a palette entry from the title-plus-artist hash modulo eight, so the same track always
     * gets the same color.
     */
    val fallbackColorArgb: Long
        get() = fallbackPalette[kotlin.math.abs((title + artist).hashCode()) % fallbackPalette.size]
}

val fallbackPalette = listOf(0xFF2A2438, 0xFF1E2A38, 0xFF38241E, 0xFF241E38, 0xFF223828, 0xFF382424, 0xFF283838, 0xFF382838)

// Cover hosts whose images are fetched through the media server's image proxy.
private val proxiedCoverHostSuffixes = listOf(
    "scdn.co",
    "spotifycdn.com",
    "dzcdn.net",
    "sndcdn.com",
    "googleusercontent.com",
    "ggpht.com",
    "telegram.org",
    "telesco.pe",
    "rjassets.com",
    "radiojavan.com",
    "media-rj.com"
)

fun resolveCoverUrl(raw: String?): String {
    val value = raw?.trim().orEmpty()
    if (value.isEmpty()) return ""
    // A single leading slash is a server-relative path; "//" is protocol-relative, so it falls
    // through and is rejected below.
    if (value.startsWith("/") && !value.startsWith("//")) {
        return ApiClient.mediaBase().trimEnd('/') + value
    }
    if (!value.startsWith("http://", ignoreCase = true) && !value.startsWith("https://", ignoreCase = true)) {
        return ""
    }
    return try {
        val host = URI(value).host?.lowercase().orEmpty()
        // Matches the host exactly or as a subdomain, so "i.scdn.co" matches but "notscdn.co" does
        // not.
        val needsProxy = proxiedCoverHostSuffixes.any { suffix ->
            host == suffix || host.endsWith(".$suffix")
        }
        if (needsProxy) {
            ApiClient.mediaBase() + "proxy_image?url=" + URLEncoder.encode(value, "UTF-8")
        } else {
            value
        }
    } catch (e: Exception) {
        value
    }
}

fun TrackDto.toTrack(likedIds: Set<String> = emptySet()): Track {
    // A missing or blank id falls back to title_artist; for example, title Song and artist Band
    // give "Song_Band".
    val resolvedId = id?.takeIf { it.isNotBlank() } ?: "${title.orEmpty()}_${artist.orEmpty()}"
    return Track(
        id = resolvedId,
        title = title.orEmpty(),
        artist = artist.orEmpty(),
        album = album.orEmpty(),
        coverUrl = resolveCoverUrl(cover),
        durationSec = ((durationMs ?: 0L) / 1000L).toInt(),
        liked = resolvedId in likedIds
    )
}
