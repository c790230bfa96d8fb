/*
 * Request body that Gson serializes, pairing a playlist_id with the track to add.
 */
package `fun`.melrivik.music.data.network

import com.google.gson.annotations.SerializedName

data class AddTrackToPlaylistRequest(
    @SerializedName("playlist_id")
    val playlistId: String,
    val track: TrackDto
)
