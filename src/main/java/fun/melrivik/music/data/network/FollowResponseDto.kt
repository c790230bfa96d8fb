/*
 * Reply to a follow toggle: success flag, resulting follow state, optional message.
 */
package `fun`.melrivik.music.data.network

import com.google.gson.annotations.SerializedName

data class FollowResponseDto(
    val success: Boolean = false,
    @SerializedName("is_following") val isFollowing: Boolean = false,
    val message: String? = null
)
