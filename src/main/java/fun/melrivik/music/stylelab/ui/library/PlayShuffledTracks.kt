/*
 * Plays a playlist in random order by passing a shuffled copy of its tracks, plus that copy's
 * first track, to the callback.
 */
package `fun`.melrivik.music.stylelab.ui.library

import `fun`.melrivik.music.data.PlaylistSummary
import `fun`.melrivik.music.data.Track

private class PlayShuffledTracks(
  private val pl: PlaylistSummary, private val onTrackClick: (List<Track>, Track) -> Unit
) : () -> Unit {
  override fun invoke() {
    // A single shuffle feeds both arguments, so the start track heads the queue; an empty list
    // skips the call.
    val shuffledTracks = pl.tracks.shuffled()
    shuffledTracks.firstOrNull()?.let {
      onTrackClick(shuffledTracks, it)
    }
  }
}
