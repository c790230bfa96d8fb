/*
 * Plays a playlist from its first track, passing the full track list and that track to the
 * callback; an empty playlist does nothing.
 */
package `fun`.melrivik.music.stylelab.ui.library

import `fun`.melrivik.music.data.PlaylistSummary
import `fun`.melrivik.music.data.Track

private class PlayFirstTrack(private val pl: PlaylistSummary, private val onTrackClick: (List<Track>,Track) -> Unit) : () -> Unit {
  override fun invoke() {
    pl.tracks.firstOrNull()?.let {
      onTrackClick(pl.tracks, it)
    }
  }
}
