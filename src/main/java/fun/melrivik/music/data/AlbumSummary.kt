/*
 * Album record with an id; ArtistDetail holds a list of these.
 */
package `fun`.melrivik.music.data

data class AlbumSummary(val id: String, val title: String, val artist: String, val coverUrl: String)
