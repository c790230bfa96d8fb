/*
 * Gson model of an album detail response, carrying album metadata and its track list; album_id may
 * arrive as a JSON string or number, so it is kept raw and read back through albumId.
 */
package `fun`.melrivik.music.data.network

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class AlbumDetailDto(
    val album: Boolean = false,
    @SerializedName("album_id")
    val albumIdRaw: JsonElement? = null,
    val title: String? = null,
    val artist: String? = null,
    val cover: String? = null,
    val tracks: List<TrackDto> = emptyList()
) {
    val albumId: String?
        get() = albumIdRaw?.let {
            // Objects, arrays and explicit JSON null give null rather than throwing on
            // asJsonPrimitive.
            if (it.isJsonNull || !it.isJsonPrimitive) {
                null
            } else {
                val primitive = it.asJsonPrimitive
                when {
                    primitive.isString -> primitive.asString
                    // A numeric 42 comes back as "42"; booleans fall to the else branch and give
                    // null.
                    primitive.isNumber -> primitive.asNumber.toString()
                    else -> null
                }
            }
        }
}
