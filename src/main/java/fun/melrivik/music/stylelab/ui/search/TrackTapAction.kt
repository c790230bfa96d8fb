/*
 * Click handler that passes the tapped track, together with the search's track list, to a
 * callback.
 */
package `fun`.melrivik.music.stylelab.ui.search

import androidx.compose.runtime.MutableState
import `fun`.melrivik.music.data.SearchResult
import `fun`.melrivik.music.data.Track

internal class TrackTapAction(
    private val onTrackClick: (List<Track>, Track) -> Unit,
    private val track: Track,
    private val result: MutableState<SearchResult>,
) : () -> Unit {
    override fun invoke() {
        // The track list is read from the state when the tap happens, not when this handler is
        // created.
        onTrackClick(result.value.tracks, track)
    }
}
