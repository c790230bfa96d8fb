/*
 * Gson shape of the feed: a personalized flag, recommended tracks, and recent history read from
 * recent_history.
 */
package `fun`.melrivik.music.data.network

import com.google.gson.annotations.SerializedName

data class FeedResponseDto(
    val personalized: Boolean = false,
    val recommended: List<TrackDto> = emptyList(),
    @SerializedName("recent_history") val recentHistory: List<TrackDto> = emptyList()
)
