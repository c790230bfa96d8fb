/*
 * Plays the current search result's tracks in order, starting from the first.
 */
package `fun`.melrivik.music.stylelab.ui.search

import androidx.compose.runtime.MutableState
import `fun`.melrivik.music.data.SearchResult
import `fun`.melrivik.music.data.Track

internal class PlayFirstTrack(
    private val onTrackClick: (List<Track>, Track) -> Unit,
    private val result: MutableState<SearchResult>
) : () -> Unit {
    override fun invoke() {
        // Reads result.value at click time; first() throws if tracks is empty.
        onTrackClick(result.value.tracks, result.value.tracks.first())
    }
}
