/*
 * Invoking this callback hands the playlist's full track list and the clicked track to the
 * supplied handler.
 */
package `fun`.melrivik.music.stylelab.ui.library

import `fun`.melrivik.music.data.PlaylistSummary
import `fun`.melrivik.music.data.Track

internal class PlaylistDetailTrackClick(
    private val onTrackClick: (List<Track>, Track) -> Unit,
    private val pl: PlaylistSummary,
    private val track: Track
) : () -> Unit {
    override fun invoke() = onTrackClick(pl.tracks, track)
}
