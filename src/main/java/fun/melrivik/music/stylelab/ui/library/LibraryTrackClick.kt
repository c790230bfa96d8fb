package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.runtime.MutableState

import `fun`.melrivik.music.data.Track

/**
 * Plays the row at index with the section's whole list as the queue; the list is read at tap
 * time, so a reload between drawing and tapping plays the fresh list.
 */
internal class LibraryTrackClick(
    private val onTrackClick: (List<Track>, Int) -> Unit,
    private val tracks: MutableState<List<Track>>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() = onTrackClick(tracks.value, index)
}
