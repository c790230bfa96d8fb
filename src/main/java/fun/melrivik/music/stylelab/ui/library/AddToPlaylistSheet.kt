/*
 * Shows a full-screen overlay that adds one track to an existing playlist or to a new one created
 * on the spot. Sheet state lives in remembered MutableState holders. Some are read here through
 * delegated vars, while the raw holders go to AddToPlaylistItemContent and
 * CreateAndAddToPlaylistAction so that code can update the same values. MusicRepository supplies
 * the list on first composition, and the body picks a spinner, an empty message or a lazy list
 * from that state. A dialog drawn after the box collects a title whenever showCreate is true.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlaylistSummary
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.glass.GlassOrb
import `fun`.melrivik.music.stylelab.ui.theme.BgDeep as bgDeep
import `fun`.melrivik.music.stylelab.ui.theme.GlassStroke as glassStroke
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim as hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily as vazirmatnFontFamily
import kotlinx.coroutines.launch

/**
 * "Add to playlist" full-screen sheet.
 */
@Composable
fun AddToPlaylistSheet(track: Track, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The holder is kept alongside the delegated var because CreateAndAddToPlaylistAction receives
    // the holder itself, so a list it writes there is the one this composable reads.
    val playlistsState = remember { mutableStateOf<List<PlaylistSummary>>(emptyList()) }
    var playlists by playlistsState
    // Starts true so the first frame shows the spinner rather than the empty-list message while
    // the fetch is still pending.
    var loading by remember { mutableStateOf(true) }
    // Shared by every row, so at most one add runs at a time.
    val busyId = remember { mutableStateOf<String?>(null) }
    // The holders for showCreate, createTitle and creating are kept for the same reason as
    // playlistsState: all three are passed to CreateAndAddToPlaylistAction.
    val showCreateState = remember { mutableStateOf(false) }
    var showCreate by showCreateState
    val createTitleState = remember { mutableStateOf("") }
    var createTitle by createTitleState
    val creatingState = remember { mutableStateOf(false) }
    // Only read here and never assigned in this function; it gates dialog dismissal and both
    // dialog buttons.
    val creating by creatingState

    // Runs once when the sheet enters composition. Only this first load toggles loading. Later
    // reloads go through refreshPlaylists() and leave the current list on screen.
    LaunchedEffect(Unit) { loading = true; playlists = MusicRepository.playlists(); loading = false }

    // The 0.97 alpha leaves the background almost opaque, so the screen behind barely shows
    // through the sheet.
    Box(Modifier.fillMaxSize().background(bgDeep.copy(alpha = 0.97f)), contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp)
                    .padding(top = 14.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The close orb calls onDismiss directly and does not check busyId or creating.
                GlassOrb(Icons.Filled.Close, onDismiss, size = 38.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text("افزودن به پلی‌لیست", color = textPrimary, fontSize = 17.sp,
                        fontWeight = FontWeight.Bold, fontFamily = vazirmatnFontFamily)
                    // Limited to one ellipsized line so a long title or artist cannot push the
                    // header taller.
                    Text(
                        "${track.title} — ${track.artist}", color = textMuted, fontSize = 12.sp,
                        fontFamily = vazirmatnFontFamily, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // create a new playlist
            Row(
                Modifier.padding(horizontal = 20.dp).clip(RoundedCornerShape(14.dp))
                    .background(hairlineDim).border(1.dp, glassStroke, RoundedCornerShape(14.dp))
                    .clickable { showCreate = true; createTitle = "" }
                    .padding(horizontal = 14.dp, vertical = 12.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Add, null, Modifier.size(18.dp), tint = textPrimary)
                Spacer(Modifier.width(10.dp))
                Text("ساخت پلی‌لیست جدید", color = textPrimary, fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold, fontFamily = vazirmatnFontFamily)
            }

            Spacer(Modifier.height(12.dp))

            // Branch order matters: playlists starts as an empty list, so checking loading first
            // keeps the empty message from flashing before the first fetch returns.
            when {
                loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = textMuted, strokeWidth = 2.dp)
                }
                playlists.isEmpty() -> Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                    Text("هنوز پلی‌لیستی ندارید — یکی بسازید", color = textMuted, fontSize = 13.sp,
                        fontFamily = vazirmatnFontFamily)
                }
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 4.dp),
                ) {
                    // Rows are keyed by playlist id so that row state follows its playlist when
                    // the list is replaced; LazyColumn requires these keys to be unique, so two
                    // playlists with the same id would fail here.
                    items(playlists.size, key = { playlists[it].id }) { index ->
                        with(AddToPlaylistItemContent(playlists, track, busyId, scope, context, onDismiss)) {
                            // For each row, an AddToPlaylistItemContent is built from the whole
                            // list, the track, the shared busyId, scope, context and onDismiss,
                            // then invoked with that row's index.
                            invoke(index)
                        }
                    }
                    // The trailing 40dp spacer keeps the last playlist row from sitting flush
                    // against the bottom edge.
                    item { Spacer(Modifier.height(40.dp)) }
                }
            }
        }
    }

    // The dialog sits outside the Box, so it draws over the whole sheet rather than inside the
    // column layout.
    if (showCreate) {
        // While creating is true, back presses and outside taps are ignored and the cancel button
        // is disabled, so the dialog stays open and cannot be closed mid-request. Meanwhile the
        // confirm button shows "..." and stays disabled, so a second tap cannot start another
        // create. For example, a title of three spaces trims to empty and leaves confirm disabled,
        // while " Road " is non-empty after trimming and enables it.
        AlertDialog(
            onDismissRequest = { if (!creating) showCreate = false },
            title = { Text("پلی‌لیست جدید", fontFamily = vazirmatnFontFamily) },
            text = {
                OutlinedTextField(
                    value = createTitle,
                    onValueChange = { createTitle = it },
                    placeholder = { Text("نام پلی‌لیست") },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
                        focusedBorderColor = textPrimary, unfocusedBorderColor = glassStroke,
                        cursorColor = textPrimary,
                    ),
                )
            },
            confirmButton = {
                TextButton(
                    // The button is enabled only when the trimmed title is non-empty, so a blank or
                    // whitespace-only name never reaches createPlaylist.
                    onClick = CreateAndAddToPlaylistAction(
                        scope, track, context, onDismiss,
                        creatingState, createTitleState, showCreateState, playlistsState,
                    ),
                    enabled = createTitle.trim().isNotEmpty() && !creating,
                ) { Text(if (creating) "..." else "ساختن و افزودن") }
            },
            dismissButton = { TextButton(onClick = { showCreate = false }, enabled = !creating) { Text("انصراف") } },
        )
    }
}
