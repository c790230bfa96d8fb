/*
 * Desktop handoff reply: a ready flag, user_id mapped to userId, name, pic and sso, all optional.
 */
package `fun`.melrivik.music.data.network

import com.google.gson.annotations.SerializedName

data class HandoffResponseDto(
    val ready: Boolean = false,
    @SerializedName("user_id") val userId: String? = null,
    val name: String? = null,
    val pic: String? = null,
    val sso: String? = null
)
