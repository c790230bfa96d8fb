/*
 * Immutable album record pairing title, artist and cover URL with its track list.
 */
package `fun`.melrivik.music.data

data class AlbumDetail(val title: String, val artist: String, val coverUrl: String, val tracks: List<Track>)
