/*
 * Request body carrying the track whose like state is toggled.
 */
package `fun`.melrivik.music.data.network

data class LikeRequest(
    val track: TrackDto
)
