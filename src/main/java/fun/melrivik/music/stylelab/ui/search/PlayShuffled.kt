/*
 * Plays the current result's tracks in random order.
 */
package `fun`.melrivik.music.stylelab.ui.search

import androidx.compose.runtime.MutableState
import `fun`.melrivik.music.data.SearchResult
import `fun`.melrivik.music.data.Track

internal class PlayShuffled(
    private val onTrackClick: (List<Track>, Track) -> Unit,
    private val result: MutableState<SearchResult>
) : () -> Unit {
    override fun invoke() {
        // shuffled() gives a new list, leaving the stored tracks unchanged; the queue and its
        // first track both come from it.
        val shuffled = result.value.tracks.shuffled()

        onTrackClick(shuffled, shuffled.first())
    }
}
