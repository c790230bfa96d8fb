package `fun`.melrivik.music.data.network

import com.google.gson.annotations.SerializedName

/**
 * Sent as {"playlist_id": ..., "is_public": ...}.
 */
data class SetPlaylistPublicRequest(
    @SerializedName("playlist_id") val playlistId: String,
    @SerializedName("is_public") val isPublic: Boolean
)
