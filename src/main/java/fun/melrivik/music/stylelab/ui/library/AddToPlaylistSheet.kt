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
import `fun`.melrivik.music.stylelab.ui.theme.bgDeep
import `fun`.melrivik.music.stylelab.ui.theme.glassStroke
import `fun`.melrivik.music.stylelab.ui.theme.hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.textMuted
import `fun`.melrivik.music.stylelab.ui.theme.textPrimary
import `fun`.melrivik.music.stylelab.ui.theme.vazirmatnFontFamily
import kotlinx.coroutines.launch

/**
 * "Add to playlist" full-screen sheet.
 */
@Composable
fun AddToPlaylistSheet(track: Track, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var playlists by remember { mutableStateOf<List<PlaylistSummary>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var busyId by remember { mutableStateOf<String?>(null) }
    var showCreate by remember { mutableStateOf(false) }
    var createTitle by remember { mutableStateOf("") }
    var creating by remember { mutableStateOf(false) }

    // Runs in the sheet's remembered scope, so a pending reload is cancelled if the sheet leaves
    // composition.
    fun refresh() = scope.launch { playlists = MusicRepository.playlists() }
    // Runs once when the sheet enters composition. Only this first load toggles loading. Later
    // reloads go through refresh() and leave the current list on screen.
    LaunchedEffect(Unit) { loading = true; playlists = MusicRepository.playlists(); loading = false }

    // The 0.97 alpha makes the sheet nearly opaque over whatever is behind it.
    Box(Modifier.fillMaxSize().background(bgDeep.copy(alpha = 0.97f)), contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp)
                    .padding(top = 14.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GlassOrb(Icons.Filled.Close, onDismiss, size = 38.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text("افزودن به پلی‌لیست", color = textPrimary, fontSize = 17.sp,
                        fontWeight = FontWeight.Bold, fontFamily = vazirmatnFontFamily)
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

            // The loading check comes first, so the empty list used during the first load shows
            // the spinner rather than the "no playlists yet" message.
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
                    // Rows are keyed by playlist id, so ids must be unique within the list. A
                    // refresh that reorders playlists keeps each row tied to its own item.
                    items(playlists, key = { it.id }) { p ->
                        Row(
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                                .clickable(enabled = busyId == null) {
                                    // Setting busyId before launching disables every row, because
                                    // each row is clickable only while busyId is null. Only one
                                    // add request can be in flight at a time, so a double tap
                                    // can't send the same track twice.
                                    busyId = p.id
                                    scope.launch {
                                        val r = MusicRepository.addTrackToPlaylist(p.id, track.id)
                                        if (r.isSuccess) {
                                            Toast.makeText(context, "به «${p.title}» افزوده شد", Toast.LENGTH_SHORT).show()
                                            onDismiss()
                                        } else {
                                            // Falls back to the generic text when the failure
                                            // carries no exception message.
                                            Toast.makeText(context, r.exceptionOrNull()?.message ?: "خطا در افزودن", Toast.LENGTH_SHORT).show()
                                        }
                                        // busyId is cleared on both outcomes. After a failure the
                                        // rows become tappable again. After a success it runs once
                                        // onDismiss has already been called.
                                        busyId = null
                                    }
                                }
                                .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            AsyncImage(
                                p.coverUrl,
                                null,
                                modifier = Modifier.size(46.dp).clip(RoundedCornerShape(10.dp)),
                                contentScale = ContentScale.Crop,
                            )
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(p.title, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                                    fontFamily = vazirmatnFontFamily, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Text("${p.tracks.size} آهنگ", color = textMuted, fontSize = 11.sp,
                                    fontFamily = vazirmatnFontFamily)
                            }
                            // Only the row whose id matches busyId shows the spinner. The other
                            // rows keep the add icon but stay disabled.
                            if (busyId == p.id) CircularProgressIndicator(Modifier.size(18.dp), color = textMuted, strokeWidth = 2.dp)
                            else Icon(Icons.Filled.Add, null, Modifier.size(18.dp), tint = textMuted)
                        }
                    }
                    // The trailing spacer keeps the last row clear of the bottom edge.
                    item { Spacer(Modifier.height(40.dp)) }
                }
            }
        }
    }

    // Each opening starts with an empty title, because the "new playlist" row clears createTitle
    // when it sets showCreate.
    if (showCreate) {
        // Outside taps and back presses are ignored while creating is set, so the dialog can't be
        // closed while the create request is still running.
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
                    onClick = {
                        creating = true
                        scope.launch {
                            // The title is trimmed here too. The confirm button is enabled only
                            // when the trimmed title is non-empty, so a blank or whitespace-only
                            // name never reaches createPlaylist.
                            MusicRepository.createPlaylist(createTitle.trim())
                            // The dialog closes and the list reloads once the call returns. The
                            // call's result is not inspected.
                            creating = false
                            showCreate = false
                            // The reload is launched separately, so the toast below shows without
                            // waiting for it.
                            refresh()
                            Toast.makeText(context, "پلی‌لیست ساخته شد", Toast.LENGTH_SHORT).show()
                        }
                    },
                    enabled = createTitle.trim().isNotEmpty() && !creating,
                ) { Text(if (creating) "..." else "ساختن و افزودن") }
            },
            dismissButton = { TextButton(onClick = { showCreate = false }, enabled = !creating) { Text("انصراف") } },
        )
    }
}
