/*
 * Renders one row of a lazy track list. The row is marked selected when its id matches playingId,
 * and marked playing only when playback is also active. Taps go through a remembered
 * LibraryTrackClick.
 */
package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.glass.TrackRow

@Composable
fun LazyItemScope.LibraryTrackItem(items: List<Track>, index: Int, playingId: String?, isPlayingNow: Boolean, onTrackClick: (List<Track>, Int) -> Unit, tracks: MutableState<List<Track>>) {
    // index must lie within items, or the lookup throws.
    val track = items[index]
    val isSelected = track.id == playingId
    // Example: if playingId matches but isPlayingNow is false, the row is selected but not
    // currently playing.
    val isCurrentlyPlaying = isPlayingNow && track.id == playingId
    // Rebuilt only when onTrackClick, tracks or index change, so recompositions reuse one handler.
    val handleClick = remember(onTrackClick, tracks, index) { LibraryTrackClick(onTrackClick, tracks, index) }
    TrackRow(track = track, isSelected = isSelected, isCurrentlyPlaying = isCurrentlyPlaying, onClick = handleClick)
}
