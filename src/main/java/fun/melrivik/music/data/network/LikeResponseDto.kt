/*
 * Like toggle reply: the new liked flag, a string list and the liked tracks, each with a default.
 */
package `fun`.melrivik.music.data.network

import com.google.gson.annotations.SerializedName

data class LikeResponseDto(
    val liked: Boolean = false,
    val likes: List<String> = emptyList(),
    @SerializedName("liked_tracks") val likedTracks: List<TrackDto> = emptyList()
)
