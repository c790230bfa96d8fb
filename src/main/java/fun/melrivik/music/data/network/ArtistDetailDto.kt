/*
 * Gson shape of an artist page. Absent fields keep false, null or empty-list defaults, and
 * is_following maps to isFollowing.
 */
package `fun`.melrivik.music.data.network

import com.google.gson.annotations.SerializedName

data class ArtistDetailDto(
    val artist: Boolean = false,
    val name: String? = null,
    val avatar: String? = null,
    @SerializedName("is_following") val isFollowing: Boolean = false,
    val albums: List<AlbumSummaryDto> = emptyList(),
    val tracks: List<TrackDto> = emptyList()
)
