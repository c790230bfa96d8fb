/*
 * Request body naming one playlist, sent under the key playlist_id.
 */
package `fun`.melrivik.music.data.network

import com.google.gson.annotations.SerializedName

data class PlaylistIdRequest(
    @SerializedName("playlist_id") val playlistId: String,
)
