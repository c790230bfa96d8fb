/*
 * Request body giving the playlist_id playlist a new title.
 */
package `fun`.melrivik.music.data.network

import com.google.gson.annotations.SerializedName

data class RenamePlaylistRequest(
    @SerializedName("playlist_id") val playlistId: String,
    val title: String,
)
