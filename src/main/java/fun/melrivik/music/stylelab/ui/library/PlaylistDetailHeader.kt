/*
 * Draws the top of a playlist screen as a single lazy-list item: the cover, the title, a line of
 * counts and flags, and a play chip and a shuffle chip. It keeps no state of its own. A title tap
 * writes into the two caller-owned states so the caller can open a rename prompt. Both chips hand
 * the playlist's full track list and a start track to onTrackClick. Every value is read from pl on
 * each composition, so a new summary redraws the header.
 */
package `fun`.melrivik.music.stylelab.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `fun`.melrivik.music.data.PlaylistSummary
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily

@Composable
internal fun LazyItemScope.PlaylistDetailHeader(
    pl: PlaylistSummary,
    canEdit: Boolean,
    renameText: MutableState<String>,
    showRename: MutableState<Boolean>,
    onTrackClick: (List<Track>, Track) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.fillMaxWidth()
    ) {
        // The cover falls back in order: pl.coverUrl if it is not blank, else the first track's
        // coverUrl, else null. For example, coverUrl "" with no tracks gives a null model, with
        // the rounded HairlineDim background drawn behind it.
        AsyncImage(
            model = pl.coverUrl?.takeIf { it.isNotBlank() } ?: pl.tracks.firstOrNull()?.coverUrl,
            contentDescription = pl.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(190.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(HairlineDim)
        )
        Spacer(Modifier.height(16.dp))
        Text(
            pl.title,
            color = TextPrimary,
            fontWeight = FontWeight.ExtraBold,
            fontSize = 22.sp,
            fontFamily = VazirmatnFontFamily,
            modifier = Modifier.clickable(enabled = canEdit) {
                // The text is filled in before the flag is raised, so whatever reads showRename
                // finds renameText already set to the current title. When canEdit is false the
                // clickable is disabled and none of this runs.
                renameText.value = pl.title
                showRename.value = true
            }
        )

        Text(
            buildString {
                // The count comes from pl.trackCount, not from the size of pl.tracks. With
                // trackCount 12, isPublic true and owner "x", the line reads the count, then the
                // public tag, then x, joined by middle dots. A null or blank owner adds nothing.
                append("${pl.trackCount} آهنگ")
                if (pl.isPublic) append(" · عمومی")
                pl.owner?.takeIf { it.isNotBlank() }?.let {
                    append(" · $it")
                }
            },
            color = TextMuted,
            fontSize = 13.sp,
            fontFamily = VazirmatnFontFamily
        )

        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Both actions are disabled when there are no tracks. The null-safe picks keep the
            // callbacks no-ops even if they run anyway.
            ActionChip(
                "پخش",
                Icons.Filled.PlayArrow,
                filled = true,
                enabled = pl.tracks.isNotEmpty()
            ) {
                // Play starts at the first track, with the whole list as the queue.
                pl.tracks.firstOrNull()?.let { onTrackClick(pl.tracks, it) }
            }
            ActionChip(
                "تصادفی",
                Icons.Filled.Shuffle,
                filled = false,
                enabled = pl.tracks.isNotEmpty()
            ) {
                // Only the start track is random. The list is passed in its stored order.
                pl.tracks.randomOrNull()?.let { onTrackClick(pl.tracks, it) }
            }
        }
        Spacer(Modifier.height(18.dp))
    }
}
