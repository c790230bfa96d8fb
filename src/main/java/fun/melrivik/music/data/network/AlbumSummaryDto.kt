/*
 * Gson model of one album in a listing; album_id is kept as a raw JsonElement because it may be a
 * string or a number, and albumId turns it into a string.
 */
package `fun`.melrivik.music.data.network

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class AlbumSummaryDto(
    val id: String? = null,
    @SerializedName("album_id")
    val albumIdRaw: JsonElement? = null,
    val title: String? = null,
    val artist: String? = null,
    val cover: String? = null
) {
    /**
     * Returns null when album_id is absent, JSON null, an object or array, or a boolean.
     */
    val albumId: String?
        get() = albumIdRaw?.let {
            if (it.isJsonNull || !it.isJsonPrimitive) {
                null
            } else {
                val primitive = it.asJsonPrimitive
                when {
                    primitive.isString -> primitive.asString
                    // Numbers become their text form, so 7 becomes "7", matching a string-sent id.
                    primitive.isNumber -> primitive.asNumber.toString()
                    else -> null
                }
            }
        }
}
