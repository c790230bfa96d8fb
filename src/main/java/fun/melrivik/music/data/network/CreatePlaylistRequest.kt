/*
 * Body for creating a playlist, where cover defaults to an empty string.
 */
package `fun`.melrivik.music.data.network

data class CreatePlaylistRequest(
    val title: String,
    val cover: String = ""
)
