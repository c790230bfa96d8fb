/*
 * Draws one row of a lazy list that lets the user add a given track to one of several playlists.
 * Calling the class with an index inside a LazyItemScope renders the row for items[index]. A tap
 * hands off to AddTrackToPlaylistAction, which receives the same busyId state. While busyId holds
 * any value, every row is disabled, and the row whose playlist id matches shows a spinner. Rows
 * that already contain the track stay disabled and show a check mark.
 */
package `fun`.melrivik.music.stylelab.ui.library

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `fun`.melrivik.music.data.PlaylistSummary
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily as vazirmatnFontFamily
import kotlinx.coroutines.CoroutineScope

internal class AddToPlaylistItemContent(
    private val items: List<PlaylistSummary>,
    private val track: Track,
    private val busyId: MutableState<String?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onDismiss: () -> Unit,
) {
    /**
     * The index must lie within items, since items[index] throws for anything out of range.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val pl = items[index]
        // A track counts as already added if its id matches, or its title and artist both match.
        val already = pl.tracks.any { it.id == track.id || (it.title == track.title && it.artist == track.artist) }
        // The clip comes before clickable so the touch ripple stays inside the rounded shape. The
        // padding comes after clickable, so the padded area still responds to taps.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .clickable(
                    enabled = busyId.value == null && !already,
                    onClick = AddTrackToPlaylistAction(scope, pl, track, context, onDismiss, busyId),
                )
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The cover loads asynchronously. The dark background shows as a placeholder until the
            // image arrives, or if coverUrl yields nothing.
            AsyncImage(
                model = pl.coverUrl,
                contentDescription = pl.title,
                modifier = Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFF222225)),
            )
            Spacer(Modifier.width(12.dp))
            // The weight of 1 lets the text column take all remaining width, which pushes the
            // status indicator to the row's end.
            Column(Modifier.weight(1f)) {
                Text(
                    pl.title,
                    color = textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = vazirmatnFontFamily,
                )
                // The subtitle shows a fixed label when the track is already present, and
                // otherwise the playlist's trackCount.
                Text(
                    if (already) "قبلاً اضافه شده" else "${pl.trackCount} آهنگ",
                    color = textMuted,
                    fontSize = 12.sp,
                    fontFamily = vazirmatnFontFamily,
                )
            }
            when {
                // The spinner branch is checked first, so a busy row never shows the check. When
                // neither branch matches, the row ends with no indicator.
                busyId.value == pl.id -> CircularProgressIndicator(
                    Modifier.size(18.dp), color = textPrimary, strokeWidth = 2.dp,
                )
                already -> Icon(
                    Icons.Filled.Check, null, Modifier.size(18.dp), tint = textPrimary,
                )
            }
        }
    }
}
