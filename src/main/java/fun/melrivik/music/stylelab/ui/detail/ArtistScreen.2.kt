package `fun`.melrivik.music.stylelab.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

import `fun`.melrivik.music.data.AlbumSummary
import `fun`.melrivik.music.data.ArtistDetail
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.glass.GlassOrb
import `fun`.melrivik.music.stylelab.ui.theme.bgDeep
import `fun`.melrivik.music.stylelab.ui.theme.textHi
import `fun`.melrivik.music.stylelab.ui.theme.textMuted
import `fun`.melrivik.music.stylelab.ui.theme.vazirmatnFontFamily
import `fun`.melrivik.music.ui.i18n.localStrings

/** Artist detail screen: a back orb, then the artist header with a follow
 *  toggle, an albums row (only when the artist has albums) and the numbered
 *  track list. While loading a spinner is shown; if the artist can't be
 *  loaded, a "not found" message is shown instead. */
@Composable
fun ArtistScreen(
    artistName: String,
    onBack: () -> Unit,
    onTrackClick: (List<Track>, Track?) -> Unit,
    onAlbumClick: (AlbumSummary) -> Unit,
) {
    val strings = localStrings.current
    val scope = rememberCoroutineScope()
    // Keyed on artistName, so switching artists resets these to their initial values instead of
    // briefly showing the previous artist's data or follow state.
    var detail by remember(artistName) { mutableStateOf<ArtistDetail?>(null) }
    var loading by remember(artistName) { mutableStateOf(true) }
    var following by remember(artistName) { mutableStateOf(false) }
    var followBusy by remember(artistName) { mutableStateOf(false) }
    val albumsScroll = rememberScrollState()

    // Restarts whenever artistName changes, cancelling any load still running for the old name,
    // and sets loading again so the spinner shows.
    LaunchedEffect(artistName) {
        loading = true
        val d = MusicRepository.artist(artistName)
        detail = d
        // A null result or a null flag both count as not following.
        following = d?.isFollowing == true
        loading = false
    }

    Column(Modifier.fillMaxSize().background(bgDeep)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(top = 14.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GlassOrb(Icons.Filled.KeyboardArrowDown, onBack, size = 38.dp)
        }
        if (loading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = textMuted, strokeWidth = 2.dp)
            }
            // Stops the rest of the column from composing while the load is pending.
            return@Column
        }
        // A local copy lets the compiler smart-cast it to non-null, which it can't do for the
        // delegated var.
        val d = detail
        if (d == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(strings.artistNotFound, color = textMuted, fontSize = 13.sp, fontFamily = vazirmatnFontFamily)
            }
            return@Column
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 4.dp),
        ) {
            item {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        d.name,
                        color = textHi,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                        fontFamily = vazirmatnFontFamily,
                    )
                    Text(
                        strings.artistRuns(d.runs),
                        color = textMuted,
                        fontSize = 11.sp,
                        letterSpacing = 1.5.sp,
                        fontFamily = vazirmatnFontFamily,
                        modifier = Modifier.padding(top = 6.dp, bottom = 14.dp),
                    )
                    FollowPill(
                        following = following,
                        busy = followBusy,
                        onToggle = {
                            if (followBusy) return@FollowPill
                            followBusy = true
                            val optimistic = !following
                            following = optimistic
                            scope.launch {
                                val ok = MusicRepository.followArtist(d.id, optimistic)
                                // Restores the value from before the tap, e.g. true when the
                                // failed request tried to unfollow.
                                if (!ok) following = !optimistic   // revert on failure
                                followBusy = false
                            }
                        },
                        modifier = Modifier.padding(bottom = 22.dp),
                    )
                }
            }
            if (d.albums.isNotEmpty()) {
                item {
                    Column {
                        AlbumsSectionLabel(strings.artistAlbums)
                        RowOfOrbs(albumsScroll, d) { onAlbumClick(it) }
                        Spacer(Modifier.height(16.dp))
                    }
                }
            }
            item { SectionLabel(strings.artistTracks, modifier = Modifier.padding(bottom = 8.dp)) }
            // Lazy keys must be unique. A track with an empty id falls back to its index, e.g. the
            // third such track gets key "2".
            itemsIndexed(d.tracks, key = { i, t -> t.id.ifEmpty { i.toString() } }) { i, t ->
                TrackRow(t, leadingBadge = (i + 1).toString()) {
                    // Passes the whole list with the tapped track, not just the track alone.
                    onTrackClick(d.tracks, t)
                }
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}
