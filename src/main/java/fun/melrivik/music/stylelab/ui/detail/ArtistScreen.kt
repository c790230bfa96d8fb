/*
 * Shows one artist's page as a pull-to-refresh list built from MusicRepository.artist, with its
 * state keyed to the artist name. A LaunchedEffect keyed on that name and a refresh counter
 * fetches the data, and pulling down bumps the counter, which restarts the effect. The loading
 * flag drives both the refresh indicator and the list's spinner branch. The follow pill passes the
 * MutableState holders themselves, not their current values, to FollowClickAction. The album and
 * track sections are built by ArtistAlbumsItem, ArtistPopularTracksHeader and ArtistTrackRows.
 */
package `fun`.melrivik.music.stylelab.ui.detail

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import `fun`.melrivik.music.data.AlbumSummary
import `fun`.melrivik.music.data.ArtistDetail
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.glass.GlassOrb
import `fun`.melrivik.music.stylelab.ui.theme.AccentBlack as accentBlack
import `fun`.melrivik.music.stylelab.ui.theme.BgDeep as bgDeep
import `fun`.melrivik.music.stylelab.ui.theme.BgElevated as bgElevated
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim as hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily as vazirmatnFontFamily
import `fun`.melrivik.music.ui.i18n.LocalStrings

/** Artist detail screen: a back orb, then the artist header with a follow
 *  toggle, an albums row (only when the artist has albums) and the numbered
 *  track list. While loading a spinner is shown; if the artist can't be
 *  loaded, a "not found" message is shown instead. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun ArtistScreen(
    artist: String,
    onBack: () -> Unit,
    onTrackClick: (Track, List<Track>) -> Unit,
    onAlbumClick: (AlbumSummary) -> Unit,
) {
    val artistName = artist
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()
    // Keying on artistName discards the remembered value when the screen is recomposed for another
    // artist. Without it, the previous artist's detail would stay on screen under the new name
    // until the fetch returned.
    var detail by remember(artistName) { mutableStateOf<ArtistDetail?>(null) }
    var loading by remember(artistName) { mutableStateOf(true) }
    // Kept as a holder rather than only a delegated var so that the same object can be handed to
    // FollowClickAction. The delegate on the next line reads and writes this same holder.
    val followingState = remember(artistName) { mutableStateOf(false) }
    var following by followingState
    val followBusyState = remember(artistName) { mutableStateOf(false) }
    // Read-only here: nothing in this file assigns it. Its value changes only through the holder
    // passed to FollowClickAction.
    val followBusy by followBusyState
    // Not keyed to artistName, so the albums row's horizontal position is kept across
    // recompositions, including when the artist changes.
    val albumsScroll = rememberScrollState()
    // Its value is never read for anything else. Each increment only changes the LaunchedEffect
    // key, which cancels any running fetch and starts a new one.
    var refreshes by remember(artistName) { mutableIntStateOf(0) }

    // Only the first load blanks the list; later refreshes keep the current content.
    LaunchedEffect(artistName, refreshes) {
        // Example: on the first run detail is null, so loading is set to true. On a later refresh
        // with an artist on screen, loading stays false, so the list keeps its content instead of
        // taking the spinner branch.
        if (detail == null) loading = true
        // A failed refresh keeps the artist already shown; with nothing loaded, the not-found text
        // is shown once loading is cleared.
        MusicRepository.artist(artistName)?.let {
            detail = it
            // Every successful load overwrites the follow flag with the fetched isFollowing, so a
            // refresh replaces whatever the pill last set.
            following = it.isFollowing
        }
        // Reached whether or not the repository returned an artist. This is what lets the when
        // below fall through to the not-found text on a null result.
        loading = false
    }

    val listState = rememberLazyListState()
    val pullState = rememberPullToRefreshState()

    Column(Modifier.fillMaxSize().background(bgDeep)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(top = 14.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GlassOrb(Icons.Filled.KeyboardArrowDown, onBack, size = 38.dp)
        }

    // Pulling down only increments refreshes; the fetch itself happens in the LaunchedEffect
    // above.
    PullToRefreshBox(
        isRefreshing = loading,
        onRefresh = { refreshes++ },
        modifier = Modifier.fillMaxSize(),
        state = pullState,
        indicator = {
            PullToRefreshDefaults.LoadingIndicator(
                state = pullState,
                isRefreshing = loading,
                modifier = Modifier.align(Alignment.TopCenter),
                containerColor = bgElevated.copy(alpha = 0.94f),
                color = textPrimary,
            )
        },
    ) {
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 180.dp),
    ) {
        // Branch order matters: loading is tested first, so the spinner wins over both the
        // not-found text and the artist content while it is true.
        when {
            loading -> item {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = textMuted, strokeWidth = 2.dp)
                }
            }
            detail == null -> item {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(strings.artistNotFound, color = textMuted, fontSize = 13.sp, fontFamily = vazirmatnFontFamily)
                }
            }
            // Always true when reached, since the two branches above cover loading and null.
            // Copying to d gives the items and click lambdas below a non-null snapshot, even if
            // detail is replaced later.
            detail != null -> {
                val d = detail!!
                item {
                    Column(
                        Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        AsyncImage(
                            model = d.avatarUrl,
                            contentDescription = d.name,
                            modifier = Modifier
                                .size(110.dp)
                                .clip(CircleShape)
                                .background(hairlineDim),
                        )
                        Spacer(Modifier.height(12.dp))
                        Text(
                            d.name,
                            color = textPrimary,
                            fontSize = 19.sp,
                            fontWeight = FontWeight.ExtraBold,
                            fontFamily = vazirmatnFontFamily,
                        )
                        Spacer(Modifier.height(4.dp))
                        // Both counts come from the sizes of the loaded lists, so they match the
                        // sections drawn below.
                        Text(
                            strings.artistStats(d.tracks.size, d.albums.size),
                            color = textMuted,
                            fontSize = 12.sp,
                            fontFamily = vazirmatnFontFamily,
                        )
                        Spacer(Modifier.height(14.dp))
                        // Follow toggle pill.
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(999.dp))
                                .background(
                                    if (following) hairlineDim
                                    else textPrimary,
                                )
                                .clickable(
                                    enabled = !followBusy,
                                    onClick = FollowClickAction(scope, followBusyState, d, followingState),
                                )
                                .padding(horizontal = 18.dp, vertical = 9.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // While a follow request is busy, a small spinner replaces the icon
                            // and the clickable above is disabled. Colours flip with following:
                            // when following, a dim pill with primary-coloured content; otherwise
                            // a primary pill with accentBlack content.
                            if (followBusy) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(14.dp),
                                    color = if (following) textPrimary
                                    else accentBlack,
                                    strokeWidth = 2.dp,
                                )
                            } else {
                                Icon(
                                    if (following) Icons.Filled.PersonRemove
                                    else Icons.Filled.PersonAdd,
                                    null,
                                    modifier = Modifier.size(14.dp),
                                    tint = if (following) textPrimary
                                    else accentBlack,
                                )
                            }
                            Spacer(Modifier.width(8.dp))
                            Text(
                                if (following) strings.unfollow else strings.follow,
                                color = if (following) textPrimary
                                else accentBlack,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = vazirmatnFontFamily,
                            )
                        }

                        Spacer(Modifier.height(20.dp))
                    }
                }

                // An artist with no albums gets no albums item at all, rather than an empty row.
                if (d.albums.isNotEmpty()) {
                    item {
                        Column {
                            // The shared albumsScroll state is passed in, so the row keeps its
                            // offset when this item is recomposed.
                            ArtistAlbumsItem(d, strings, onAlbumClick, albumsScroll)
                        }
                    }
                }

                // The header and the rows are added together, so an empty track list shows
                // neither.
                if (d.tracks.isNotEmpty()) {
                    item {
                        ArtistPopularTracksHeader(strings)
                    }
                    // ArtistTrackRows hands back (queue, track), which is reordered here to match
                    // onTrackClick(track, queue).
                    ArtistTrackRows(d, strings) { queue, track -> onTrackClick(track, queue) }
                }
            }
        }
    }
    } // PullToRefreshBox
    } // Column
}
