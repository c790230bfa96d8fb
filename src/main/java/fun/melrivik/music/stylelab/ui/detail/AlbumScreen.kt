/*
 * Loads one album through MusicRepository and shows it as a cover hero with a header and a
 * scrollable track list, keeping a loading spinner or a not-found message in the same place until
 * the data is usable. AlbumScreen owns the fetched detail and a loading flag, and also follows
 * PlayerController's state so each row can be marked as the current or playing track. A load runs
 * once per albumId/albumTitle pair, and its result decides which of three branches is drawn. Every
 * tap, on a row or on the header's play pill, goes out through onTrackClick with the tapped track
 * and the whole album list.
 */
package `fun`.melrivik.music.stylelab.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import `fun`.melrivik.music.stylelab.ui.theme.AccentBlack as accentBlack
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary

import `fun`.melrivik.music.data.AlbumDetail
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.PlayerController
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.beauty.PosterHeroScrim
import `fun`.melrivik.music.stylelab.ui.glass.GlassOrb
import `fun`.melrivik.music.stylelab.ui.theme.BgDeep as bgDeep
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily as vazirmatnFontFamily
import `fun`.melrivik.music.ui.i18n.LocalStrings

import kotlin.math.abs

@Composable
fun AlbumScreen(
    albumId: String,
    albumTitle: String?,
    artistName: String?,
    onBack: () -> Unit,
    onTrackClick: (Track, List<Track>) -> Unit,
) {
    val s = LocalStrings.current
    // Both states are keyed on albumId and albumTitle, so opening another album resets them to
    // null and true, and no stale album flashes before the new load ends. artistName is not a key.
    var detail by remember(albumId, albumTitle) { mutableStateOf<AlbumDetail?>(null) }
    var loading by remember(albumId, albumTitle) { mutableStateOf(true) }
    // Collecting PlayerController.state recomposes the screen whenever the current track or play
    // state changes, and that change reaches each row through playingId and isPlaying.
    val playerState by PlayerController.state.collectAsState()
    val playingId = playerState.currentTrack?.id
    val isPlaying = playerState.isPlaying

    // Changing either key cancels the running load and starts a new one. A change in artistName
    // alone does not trigger a reload.
    LaunchedEffect(albumId, albumTitle) {
        loading = true
        // The call suspends here. A null result keeps detail null, which sends the screen to the
        // not-found branch once loading is false.
        detail = MusicRepository.album(albumId, albumTitle, artistName)
        loading = false
    }

    // Without a track colour, derive a stable accent from the album title and artist.
    val accent = detail?.tracks?.firstOrNull()?.fallbackColorArgb
        ?: ((abs(((albumTitle ?: "") + (artistName ?: "")).hashCode()).toLong() and 0xFFFFFFL) or 0xFF1E2A38L)

    Box(
        Modifier
            .fillMaxSize()
            .background(bgDeep),
    ) {
        // The hero is drawn only once detail exists. Because it comes before the Column inside the
        // Box, the header and list are drawn on top of it.
        if (detail != null) {
            // When no first-track colour exists, the fallback keeps the low 24 bits of the hash
            // and ORs in 0xFF1E2A38, which forces full alpha. For example, masked bits of 0x000001
            // give 0xFF1E2A39.
            PosterHeroScrim(
                coverUrl = detail!!.coverUrl,
                accentArgb = accent,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(320.dp)
                    .align(Alignment.TopCenter),
            )
        }
        Column(Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(top = 14.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GlassOrb(
                    icon = Icons.Filled.KeyboardArrowDown,
                    onClick = onBack,
                    size = 38.dp,
                )
            }
            when {
                // Loading is tested first, so the spinner shows during every load, even when an
                // earlier result is still held.
                loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = textMuted, strokeWidth = 2.dp)
                }
                // A null album and an album with no tracks both end here. This keeps AlbumHeader's
                // tracks.first() away from an empty list.
                detail == null || detail!!.tracks.isEmpty() -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = s.albumNotFound,
                        color = textMuted,
                        fontSize = 13.sp,
                        fontFamily = vazirmatnFontFamily,
                    )
                }
                else -> {
                    // Copying to a local value avoids repeating !! on the delegated state inside
                    // the list builders.
                    val d = detail!!
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 180.dp),
                    ) {
                        item {
                            AlbumHeader(d, onTrackClick)
                        }
                        // Rows are keyed by track.id, and LazyColumn requires those keys to be
                        // unique. A duplicate id within one album throws.
                        itemsIndexed(d.tracks, key = { _, track -> track.id }) { idx, track ->
                            AlbumTrackItem(
                                index = idx,
                                track = track,
                                allTracks = d.tracks,
                                playingId = playingId,
                                onTrackClick = onTrackClick,
                                detail = d,
                                isPlaying = isPlaying,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Title block under the hero: the album title, its artist and a play pill that starts the album
 * from its first track. Only called for an album with tracks.
 */
@Composable
private fun AlbumHeader(detail: AlbumDetail, onTrackClick: (Track, List<Track>) -> Unit) {
    // The 150dp top padding places the title over the lower part of the 320dp hero drawn behind
    // the list.
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(top = 150.dp, bottom = 16.dp)) {
        Text(
            detail.title,
            color = textPrimary,
            fontSize = 26.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = vazirmatnFontFamily,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            detail.artist,
            color = textMuted,
            fontSize = 13.sp,
            fontFamily = vazirmatnFontFamily,
            modifier = Modifier.padding(top = 4.dp, bottom = 14.dp),
        )
        // Modifier order matters in this chain. Clipping before background and clickable gives a
        // fully rounded pill with a clipped ripple, and putting the padding last makes the whole
        // pill the touch target.
        Row(
            Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(textPrimary)
                .clickable { onTrackClick(detail.tracks.first(), detail.tracks) }
                .padding(horizontal = 18.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The null content description marks the icon as decorative, since the text label sits
            // beside it.
            Icon(Icons.Filled.PlayArrow, null, Modifier.size(16.dp), tint = accentBlack)
            Spacer(Modifier.width(8.dp))
            Text("پخش", color = accentBlack, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = vazirmatnFontFamily)
        }
    }
}

