/*
 * Playlist summary or detail from the server; SerializedName maps the snake_case keys, and each
 * property's default covers a missing key.
 */
package `fun`.melrivik.music.data.network

import com.google.gson.annotations.SerializedName

data class PlaylistDto(
    val id: String? = null,
    val title: String? = null,
    val cover: String? = null,
    val tracks: List<TrackDto>? = emptyList(),
    @SerializedName("track_count") val trackCount: Int? = null,
    @SerializedName("is_public") val isPublic: Boolean = false,
    @SerializedName("owner_name") val ownerName: String? = null,
    val shared: Boolean = false,
)
