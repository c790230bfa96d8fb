/*
 * Result of a playlist change, with error text and updated playlist data.
 */
package `fun`.melrivik.music.data.network

data class PlaylistMutationResponse(
    val success: Boolean = false,
    val error: String? = null,
    val playlist: PlaylistDto? = null,
    val playlists: List<PlaylistDto> = emptyList(),
)
