/*
 * Request body removing the given track from the playlist_id playlist.
 */
package `fun`.melrivik.music.data.network

import com.google.gson.annotations.SerializedName

data class RemoveTrackFromPlaylistRequest(
    @SerializedName("playlist_id") val playlistId: String,
    val track: TrackDto,
)
