/*
 * Payload carrying an artist name plus an avatar that defaults to empty.
 */
package `fun`.melrivik.music.data.network

data class FollowRequestDto(
    val name: String,
    val avatar: String = ""
)
