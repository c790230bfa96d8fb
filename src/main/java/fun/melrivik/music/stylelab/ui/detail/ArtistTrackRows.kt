/*
 * Adds one numbered row per artist track to a lazy list, each followed by a 7 dp gap; tapping a
 * row passes the artist's full track list and the tapped track to onTrackClick.
 */
package `fun`.melrivik.music.stylelab.ui.detail

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import `fun`.melrivik.music.data.ArtistDetail
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.glass.TrackRow
import `fun`.melrivik.music.ui.i18n.Strings

internal fun LazyListScope.ArtistTrackRows(
    detail: ArtistDetail,
    strings: Strings,
    onTrackClick: (List<Track>, Track) -> Unit
) {
    // The list index starts at 0, so the first track is shown as row 1.
    itemsIndexed(detail.tracks, key = TrackKey) { index, track ->
        TrackRow(track, index + 1) { onTrackClick(detail.tracks, track) }
        Spacer(Modifier.height(7.dp))
    }
}
