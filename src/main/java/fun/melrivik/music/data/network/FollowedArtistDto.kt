/*
 * Name and avatar of one followed artist; either may be null.
 */
package `fun`.melrivik.music.data.network

data class FollowedArtistDto(
    val name: String? = null,
    val avatar: String? = null
)
