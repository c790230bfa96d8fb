/*
 * Holds a list of artist summaries together with a list of tracks.
 */
package `fun`.melrivik.music.data

data class FollowedFeed(val artists: List<ArtistSummary>, val tracks: List<Track>)
