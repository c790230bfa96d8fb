/*
 * Gson shape of a brief artist entry, where every field may be null.
 */
package `fun`.melrivik.music.data.network

data class ArtistSummaryDto(
    val id: String? = null,
    val name: String? = null,
    val cover: String? = null
)
