/*
 * Followed artists and a track list; each list defaults to empty.
 */
package `fun`.melrivik.music.data.network

data class FollowedFeedDto(
    val artists: List<FollowedArtistDto> = emptyList(),
    val tracks: List<TrackDto> = emptyList()
)
