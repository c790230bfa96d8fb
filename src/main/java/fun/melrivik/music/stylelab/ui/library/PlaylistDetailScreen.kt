/*
 * Shows one playlist, fetched by id, as a cover hero, a title header with play and rename chips,
 * and a list of track rows, with owner controls to toggle public visibility, rename, delete the
 * playlist and remove single tracks. PlaylistDetailScreen holds the loaded summary in local state;
 * every repository call that succeeds returns a new summary that replaces it, so the header, hero
 * and rows redraw from the server's answer rather than from local edits. Player state is collected
 * so the row of the current track is highlighted. ActionChip and PlaylistTrackRow are stateless
 * pieces that only draw and report clicks.
 */
package `fun`.melrivik.music.stylelab.ui.library

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.data.PlaylistSummary
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.beauty.PlayingBars
import `fun`.melrivik.music.stylelab.ui.beauty.PosterHeroScrim
import `fun`.melrivik.music.stylelab.ui.glass.GlassOrb
import `fun`.melrivik.music.stylelab.ui.theme.AccentBlack as accentBlack
import `fun`.melrivik.music.stylelab.ui.theme.BgDeep as bgDeep
import `fun`.melrivik.music.stylelab.ui.theme.GlassStroke as glassStroke
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim as hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily as vazirmatnFontFamily
import kotlinx.coroutines.launch

/**
 * Single-playlist view: header and track rows. When [canEdit] is true,
 * rename, public toggle, delete and per-track remove controls are shown.
 */
@Composable
fun PlaylistDetailScreen(
    playlistId: String,
    playlist: PlaylistSummary? = null,
    canEdit: Boolean = true,
    onBack: () -> Unit,
    onTrackClick: (track: Track, queue: List<Track>) -> Unit,
    onDeleted: () -> Unit = {},
) {
    val initial = playlist
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on playlistId, so opening a different playlist starts again from the new initial value
    // instead of showing the previous playlist's data.
    var summary by remember(playlistId) { mutableStateOf(initial) }
    // Only show the spinner when there is nothing to render yet; with
    // `initial` the content shows at once and is refreshed in the
    // background.
    var loading by remember(playlistId) { mutableStateOf(initial == null) }
    // These flags are not keyed on playlistId, so they keep their values across a change of
    // playlist.
    var busy by remember { mutableStateOf(false) }
    var confirmRename by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // Seeded from initial; the rename chip resets it to the current title each time the dialog is
    // opened.
    var editName by remember { mutableStateOf(initial?.title ?: "") }

    // Collecting the controller's state recomposes this screen whenever the current track or the
    // playing flag changes, which moves the row highlight.
    val playerState by PlayerController.state.collectAsState()
    val playingId = playerState.currentTrack?.id
    val isPlaying = playerState.isPlaying

    // Falls back to the public listing when the playlist can't be fetched directly.
    fun reload() {
        // The spinner shows only when there is no summary yet; a refresh of content that is
        // already shown happens silently behind it.
        scope.launch {
            loading = summary == null
            // A null from the direct fetch triggers a search of the public listing by id; if both
            // give nothing, the old summary is kept, and with no summary at all the not-found text
            // is shown once loading is cleared.
            val fresh = MusicRepository.playlist(playlistId)
                ?: MusicRepository.publicPlaylists().firstOrNull { it.id == playlistId }
            if (fresh != null) {
                summary = fresh
            }
            loading = false
        }
    }

    // The effect only triggers reload; the fetch itself runs in the screen's coroutine scope, once
    // per playlistId.
    LaunchedEffect(playlistId) {
        reload()
    }
    // Tints the hero with the first track's fallback colour; with no summary or no tracks, a fixed
    // colour is used instead.
    val accentArgb: Long = (summary?.tracks?.firstOrNull()?.fallbackColorArgb) ?: 0xFF1E2A38L

    // The hero is drawn first inside the Box, so the column of controls and rows paints over it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bgDeep),
    ) {
        // Drawn only once a summary exists; the playlist cover is used unless blank, then the
        // first track's cover, and null when the playlist has no tracks.
        summary?.let { s ->
            val cover = s.coverUrl.ifBlank { s.tracks.firstOrNull()?.coverUrl }
            PosterHeroScrim(
                coverUrl = cover,
                accentArgb = accentArgb,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp)
                    .align(Alignment.TopCenter),
            )
        }
        // Top bar, then one of three states: spinner, not-found message or the track list.
        Column(modifier = Modifier.fillMaxSize()) {
            // Top bar: back button, then the owner's public and delete actions.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(top = 14.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The back orb is always shown, even while loading or when the playlist is
                // missing.
                GlassOrb(
                    icon = Icons.Filled.KeyboardArrowDown,
                    onClick = onBack,
                    size = 38.dp,
                )
                // The weighted spacer pushes the owner actions to the far end of the row.
                Spacer(Modifier.weight(1f))
                // Owner actions appear only for editable playlists that have loaded, so the
                // handlers always have an id to send.
                if (canEdit && summary != null) {
                    GlassOrb(
                        icon = Icons.Filled.Public,
                        onClick = {
                            summary?.let { pl ->
                                scope.launch {
                                    busy = true
                                    // Sends the opposite of the current flag; for example, a
                                    // public playlist sends false, and the returned summary
                                    // decides what is shown next.
                                    val updated = MusicRepository.setPlaylistPublic(pl.id, !pl.isPublic)
                                    busy = false
                                    if (updated != null) {
                                        summary = updated
                                    } else {
                                        // A null result means the change was not saved; the
                                        // summary stays as it was and only a short toast reports
                                        // the failure.
                                        Toast.makeText(context, "خطا در ذخیره", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        },
                        size = 38.dp,
                        // Lit while the playlist is public; the label names what a tap does.
                        active = summary?.isPublic == true,
                        contentDescription = if (summary?.isPublic == true) "خصوصی کردن" else "عمومی کردن",
                    )
                    Spacer(Modifier.width(8.dp))
                    // This orb only opens the confirmation dialog; the actual delete happens in
                    // the dialog's confirm button.
                    GlassOrb(
                        icon = Icons.Filled.Delete,
                        onClick = { confirmDelete = true },
                        size = 38.dp,
                        contentDescription = "حذف پلی‌لیست",
                    )
                }
            }

            when {
                // Loading is checked first; it is set only while there is no summary to show yet.
                loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = textMuted, strokeWidth = 2.dp)
                }
                summary == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        "پلی‌لیست پیدا نشد",
                        color = textMuted,
                        fontSize = 13.sp,
                        fontFamily = vazirmatnFontFamily,
                    )
                }
                else -> {
                    // Safe to unwrap because the branch above handled null; the callbacks below
                    // capture this snapshot and use its id and tracks.
                    val pl = summary!!
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 4.dp),
                    ) {
                        // The header is the first lazy item, so it scrolls away together with the
                        // tracks.
                        item {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 12.dp),
                            ) {
                                Text(
                                    text = pl.title,
                                    color = textPrimary,
                                    fontSize = 24.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                    fontFamily = vazirmatnFontFamily,
                                )
                                Spacer(Modifier.height(14.dp))
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // Play starts the whole playlist as the queue, beginning at
                                    // the first track; it is disabled on an empty list because
                                    // first() throws when there are no elements.
                                    ActionChip(
                                        label = "پخش",
                                        icon = Icons.Filled.PlayArrow,
                                        filled = true,
                                        enabled = pl.tracks.isNotEmpty(),
                                        onClick = { onTrackClick(pl.tracks.first(), pl.tracks) },
                                    )
                                    // Shuffle queues a shuffled copy of the playlist and starts at
                                    // its head.
                                    Spacer(Modifier.width(8.dp))
                                    ActionChip(
                                        label = "تصادفی",
                                        icon = Icons.Filled.Shuffle,
                                        filled = false,
                                        enabled = pl.tracks.isNotEmpty(),
                                        onClick = { pl.tracks.shuffled().let { onTrackClick(it.first(), it) } },
                                    )
                                    // Rename is offered only to owners.
                                    if (canEdit) {
                                        Spacer(Modifier.width(8.dp))
                                        ActionChip(
                                            label = "تغییر نام",
                                            icon = Icons.Filled.Edit,
                                            filled = false,
                                            enabled = true,
                                            onClick = {
                                                editName = pl.title
                                                confirmRename = true
                                            },
                                        )
                                    }
                                }
                            }
                        }
                        // An empty playlist shows one message item instead of rows.
                        val tracks = pl.tracks
                        if (tracks.isEmpty()) {
                            item {
                                Text(
                                    "این پلی‌لیست هنوز آهنگی ندارد",
                                    modifier = Modifier.padding(vertical = 24.dp),
                                    color = textMuted,
                                    fontSize = 13.sp,
                                    fontFamily = vazirmatnFontFamily,
                                )
                            }
                        } else {
                            // Keys combine position and id, so a track added twice still gets
                            // unique keys; for example, tracks a, b, a give 0:a, 1:b, 2:a.
                            itemsIndexed(tracks, key = { index, t -> "$index:${t.id}" }) { _, t ->
                                PlaylistTrackRow(
                                    track = t,
                                    canRemove = canEdit,
                                    isCurrent = t.id == playingId,
                                    isPlaying = isPlaying,
                                    onClick = { onTrackClick(t, tracks) },
                                    onRemove = {
                                        scope.launch {
                                            // The busy flag is raised around the network call and
                                            // cleared before the result is checked.
                                            busy = true
                                            // Removal is by track id; the playlist returned by the
                                            // repository replaces the summary, which recomposes
                                            // the list without that entry.
                                            val updated = MusicRepository.removeFromPlaylist(pl.id, t.id)
                                            busy = false
                                            if (updated != null) {
                                                summary = updated
                                            } else {
                                                // On failure the list is unchanged and only a toast
                                                // is shown.
                                                Toast.makeText(context, "خطا در حذف", Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    },
                                )
                            }
                        }
                        // Extra space after the last item, so the final row can be scrolled well
                        // above the bottom edge of the screen.
                        item { Spacer(Modifier.height(120.dp)) }
                    }
                }
            }
        }
    }

    // Shown only while the flag is set and a summary is loaded; dismissing clears the flag without
    // saving.
    if (confirmRename && summary != null) {
        AlertDialog(
            onDismissRequest = { confirmRename = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        summary?.let { s ->
                            scope.launch {
                                busy = true
                                // The name is trimmed before sending; for example, a typed name
                                // with spaces on both sides is saved without them.
                                val updated = MusicRepository.renamePlaylist(s.id, editName.trim())
                                busy = false
                                if (updated != null) {
                                    summary = updated
                                    // The dialog closes only on success; on failure it stays open
                                    // with the typed name kept, so the user can retry.
                                    confirmRename = false
                                } else {
                                    Toast.makeText(context, "خطا در ذخیره", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    },
                    enabled = editName.trim().isNotEmpty() && !busy,
                ) { Text("ذخیره") }
            },
            dismissButton = {
                TextButton(onClick = { confirmRename = false }) { Text("لغو") }
            },
            title = { Text("تغییر نام پلی‌لیست") },
            text = {
                OutlinedTextField(
                    value = editName,
                    onValueChange = { editName = it },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textPrimary,
                        unfocusedTextColor = textPrimary,
                        focusedBorderColor = textPrimary,
                        unfocusedBorderColor = glassStroke,
                        cursorColor = textPrimary,
                    ),
                )
            },
        )
    }

    // The delete confirmation, guarded the same way as the rename dialog.
    if (confirmDelete && summary != null) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        summary?.let { s ->
                            scope.launch {
                                busy = true
                                // The repository returns a plain success flag here, not a new
                                // summary, since there is nothing left to show.
                                val ok = MusicRepository.deletePlaylist(s.id)
                                busy = false
                                // The dialog closes whatever the outcome; only a success calls
                                // onDeleted, leaving navigation away to the caller.
                                confirmDelete = false
                                if (ok) {
                                    onDeleted()
                                } else {
                                    Toast.makeText(context, "خطا در حذف", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    },
                    enabled = !busy,
                ) { Text("حذف") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) { Text("لغو") }
            },
            title = { Text("حذف پلی‌لیست") },
            text = {
                Text("«${summary!!.title}» برای همیشه حذف می‌شود.",
                    fontFamily = vazirmatnFontFamily)
            },
        )
    }
}

/**
 * Pill-shaped button with an icon and a label; the very large corner radius goes past half the
 * chip's height, so the ends are fully round. When enabled is false, clicks are ignored but the
 * colours stay the same.
 */
@Composable
internal fun ActionChip(
    label: String,
    icon: ImageVector,
    filled: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Filled chips swap the primary text colour into the background.
    val bg = if (filled) textPrimary else hairlineDim
    // Icon and label share the same tint, so both stay readable against either background.
    val tint = if (filled) accentBlack else textPrimary
    // Clip comes before background and clickable, so the fill and the click ripple both follow the
    // rounded shape.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(bg)
            .border(1.dp, glassStroke, RoundedCornerShape(999.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description, because the text label next to it already names the action.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = tint,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = label,
            color = tint,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = vazirmatnFontFamily,
        )
    }
}

/**
 * One track line: cover, title and artist, a playing indicator on the current track, an optional
 * remove button and a trailing play icon. Tapping anywhere on the row calls onClick, except on the
 * remove button, whose own clickable receives the tap.
 */
@Composable
private fun PlaylistTrackRow(
    track: Track,
    canRemove: Boolean,
    isCurrent: Boolean,
    isPlaying: Boolean,
    onClick: () -> Unit,
    onRemove: () -> Unit,
) {
    // Only the current track gets a tinted background; the other rows stay transparent.
    val bg = if (isCurrent) hairlineDim else Color.Transparent
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fallback colour sits behind the image, so it fills the square while the cover loads
        // or when it cannot be shown.
        AsyncImage(
            model = track.coverUrl,
            contentDescription = track.title,
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(Color(track.fallbackColorArgb)),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(12.dp))
        // The weighted column takes the free width, so long titles and artists are cut with an
        // ellipsis instead of pushing out the buttons.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = track.title,
                color = textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontFamily = vazirmatnFontFamily,
            )
            Text(
                text = track.artist,
                color = textMuted,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontFamily = vazirmatnFontFamily,
            )
        }
        // The bars appear only on the current track and receive the player's playing flag, so a
        // paused current track still shows them.
        if (isCurrent) {
            PlayingBars(isPlaying)
            Spacer(Modifier.width(8.dp))
        }
        if (canRemove) {
            // Drawn only when the caller allows removal; the tap calls onRemove and not the row's
            // onClick.
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(hairlineDim)
                    .border(1.dp, glassStroke, CircleShape)
                    .clickable(onClick = onRemove),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.Delete,
                    contentDescription = "حذف از پلی‌لیست",
                    modifier = Modifier.size(14.dp),
                    tint = textMuted,
                )
            }
            Spacer(Modifier.width(8.dp))
        }
        // This play icon has no click handler of its own, so a tap on it reaches the row's onClick
        // like any other part of the row.
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(CircleShape)
                .background(hairlineDim)
                .border(1.dp, glassStroke, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = textPrimary,
            )
        }
    }
}
