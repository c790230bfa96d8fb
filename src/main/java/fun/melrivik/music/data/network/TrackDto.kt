package `fun`.melrivik.music.data.network

import com.google.gson.annotations.SerializedName

/**
 * A track on the wire. Every field may be missing; duration travels in milliseconds.
 */
data class TrackDto(
    val id: String? = null,
    val title: String? = null,
    val artist: String? = null,
    val album: String? = null,
    val cover: String? = null,
    @SerializedName("duration_ms") val durationMs: Long? = null
)
