/*
 * Draws one tappable track row for an album list: cover art, a one-line title and a play icon,
 * with the current track highlighted and marked by animated bars. AlbumTrackItem turns the
 * caller's (track, queue) callback into the (album, track) callback that TrackRowItem expects,
 * builds the row and invokes it at once with its index. TrackRowItem then picks the track out of
 * the list by that index and compares its id with playingId to choose the highlight.
 */
package `fun`.melrivik.music.stylelab.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import `fun`.melrivik.music.data.AlbumDetail
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.beauty.PlayingBars
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim as hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily as vazirmatnFontFamily

/**
 * Holds everything a row needs, so invoke only takes the list position.
 */
private class TrackRowItem(
    private val items: List<Track>,
    private val playingId: String?,
    private val onTrackClick: (AlbumDetail, Track) -> Unit,
    private val detail: AlbumDetail,
    private val isPlaying: Boolean,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
    val track = items[index]
    val isCurrent = track.id == playingId
    // Modifier order matters here: the outer 16dp padding insets the row from the list edge. The
    // clip comes before background and clickable, so the highlight and the tap ripple keep the
    // 14dp rounded shape. The inner 8dp padding sits inside the tappable area, so content starts
    // 24dp from the edge.
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(if (isCurrent) hairlineDim else Color.Transparent)
                .clickable { onTrackClick(detail, track) }
                .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
      // The fallback colour fills the 46dp square behind the image, so it shows while the cover
      // loads or if it fails.
      AsyncImage(
          model = track.coverUrl,
          contentDescription = track.title,
          contentScale = ContentScale.Crop,
          modifier =
              Modifier.size(46.dp)
                  .clip(RoundedCornerShape(10.dp))
                  .background(Color(track.fallbackColorArgb)),
      )
      Spacer(Modifier.width(12.dp))
      // weight(1f) gives the title all the width left over, which keeps the icon at the end. Long
      // titles are cut to one line with an ellipsis.
      Text(
          text = track.title,
          color = textPrimary,
          fontSize = 14.sp,
          fontWeight = FontWeight.SemiBold,
          fontFamily = vazirmatnFontFamily,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
          modifier = Modifier.weight(1f),
      )
      // Only the current row gets the bars and their spacer; in other rows the title runs straight
      // up to the icon.
      if (isCurrent) {
        PlayingBars(isPlaying = isPlaying)
        Spacer(Modifier.width(8.dp))
      }
      // The icon has no content description, so accessibility treats it as decorative.
      Icon(Icons.Filled.PlayArrow, null, Modifier.size(18.dp), tint = textMuted)
    }
  }
}

/**
 * One album row drawn by [TrackRowItem]; a tap hands the track and the whole album, as the queue,
 * to onTrackClick.
 */
@Composable
internal fun LazyItemScope.AlbumTrackItem(
    index: Int,
    track: Track,
    allTracks: List<Track>,
    playingId: String?,
    onTrackClick: (Track, List<Track>) -> Unit,
    detail: AlbumDetail,
    isPlaying: Boolean,
) {
  // The album detail that the row passes back is dropped, and allTracks is passed on as the queue.
  TrackRowItem(allTracks, playingId, { _, t -> onTrackClick(t, allTracks) }, detail, isPlaying)(this, index)
}

