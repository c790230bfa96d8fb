/*
 * Artist record of id, name and cover URL strings, compared by value.
 */
package `fun`.melrivik.music.data

data class ArtistSummary(val id: String, val name: String, val coverUrl: String)
