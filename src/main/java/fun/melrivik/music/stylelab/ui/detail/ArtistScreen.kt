package `fun`.melrivik.music.stylelab.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import `fun`.melrivik.music.IpotApp
import `fun`.melrivik.music.data.AlbumSummary
import `fun`.melrivik.music.data.ArtistDetail
import `fun`.melrivik.music.data.Stream
import `fun`.melrivik.music.stylelab.ui.theme.IpotTheme
import `fun`.melrivik.music.stylelab.ui.theme.accentBlack
import `fun`.melrivik.music.stylelab.ui.theme.hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.textMuted
import `fun`.melrivik.music.stylelab.ui.theme.textPrimary
import `fun`.melrivik.music.stylelab.ui.theme.vazirmatnFontFamily
import `fun`.melrivik.music.ui.i18n.LocalStrings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArtistScreen(
    state: StateFlow<VibeState?>,
    onArtistClick: (Stream) -> Unit,
    onAlbumClick: (AlbumSummary) -> Unit,
    onBack: () -> Unit,
    onPlayerClick: () -> Unit,
    scope: CoroutineScope,
) {
    val ctx = LocalContext.current
    // Assumes the application class is IpotApp; any other application makes this cast throw.
    val app = ctx.applicationContext as IpotApp
    val strings = LocalStrings.current

    var detail by remember { mutableStateOf<ArtistDetail?>(null) }
    var loading by remember { mutableStateOf(true) }
    var err by remember { mutableStateOf<String?>(null) }
    var following by remember { mutableStateOf(false) }
    var followBusy by remember { mutableStateOf(false) }

    // Only the first load blanks the list; later refreshes keep the current content.
    LaunchedEffect(Unit) {
        // collectLatest cancels a load still running when a new refresh event arrives, so only the
        // newest request writes the state.
        app.refreshEvents.collectLatest {
            if (detail == null) loading = true
            // Cleared before each attempt so a retry that succeeds leaves no stale error behind.
            err = null
            app.repository.artistDetail()
                .onSuccess {
                    detail = it
                    // Initial value only; the effect keyed on detail?.id keeps it current
                    // afterwards.
                    following = app.repository.isFollowingArtist(it.id)
                }
                .onFailure { err = it.message ?: strings.couldNotLoadArtist }
            // Reached on success and on failure, so the spinner stops either way.
            loading = false
        }
    }

    // Keep the follow state in sync with the stored followed artists.
    LaunchedEffect(detail?.id) {
        // Waits until an artist is loaded; the effect restarts only when the id changes, not on a
        // refresh of the same artist.
        val artistId = detail?.id ?: return@LaunchedEffect
        app.repository.observeFollowedArtists().collect { ids ->
            following = artistId in ids
        }
    }

    val listState = rememberLazyListState()

    // Falls back to the generic label while no artist is loaded.
    CollapsingMediaTopBar(
        title = detail?.name ?: strings.artist,
        state = state,
        onBack = onBack,
        onPlayerClick = onPlayerClick,
    ) { onHeaderHeight ->

    PullToRefreshBox(
        isRefreshing = loading,
        onRefresh = { app.requestRefresh() },
        modifier = Modifier.fillMaxSize(),
        indicator = {
            PullToRefreshDefaults.LoadingIndicator(
                state = rememberPullToRefreshState(),
                isRefreshing = loading,
                modifier = Modifier.align(Alignment.TopCenter),
                containerColor = IpotTheme.gemini.panel.copy(alpha = 0.94f),
                color = IpotTheme.gemini.accent,
            )
        },
    ) {
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            top = onHeaderHeight(), bottom = IpotDims.PlayerMorphHome + 20.dp,
        ),
    ) {
        // loading is true only before the first result (initial state or no detail yet), so this
        // branch never hides content already shown.
        when {
            loading -> item { LoadingState(strings.loadingArtist) }
            // A failed refresh with detail already loaded falls through to the detail branch: the
            // old content stays and the error is not shown.
            err != null && detail == null -> item {
                // err is non-null here by the condition above.
                ErrorState(err!!, { app.requestRefresh() }, strings)
            }
            detail != null -> {
                // One non-null snapshot so every item below builds from the same detail value.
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
                        // Counts come from the loaded lists, e.g. 12 tracks and 3 albums give
                        // artistStats(12, 3).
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
                                .clickable(enabled = !followBusy) {
                                    // Disables the pill and swaps the icon for a spinner until the
                                    // write ends, so taps cannot send overlapping toggles.
                                    followBusy = true
                                    scope.launch {
                                        // The last argument is the requested state, the opposite
                                        // of what the pill shows now.
                                        app.repository.followArtist(
                                            d.id, d.name, d.avatarUrl, !following,
                                        )
                                        // Updates the pill right after the write instead of
                                        // waiting for the followed-artists flow to emit.
                                        following = !following
                                        followBusy = false
                                    }
                                }
                                .padding(horizontal = 18.dp, vertical = 9.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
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

                if (d.tracks.isNotEmpty()) {
                    item {
                        Text(
                            strings.songs,
                            color = IpotTheme.gemini.textPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = vazirmatnFontFamily,
                            modifier = Modifier.padding(start = 14.dp, bottom = 6.dp),
                        )
                    }
                    // Keys carry a "tr" or "al" prefix because LazyColumn keys must be unique
                    // across the whole list, and a track and an album may share an id.
                    itemsIndexed(d.tracks, key = { _, t -> "tr" + t.id }) { i, track ->
                        TrackRow(
                            number = i + 1,
                            track = track,
                            leadingIcon = Icons.Filled.MusicNote,
                            onClick = { onArtistClick(track) },
                        )
                    }
                }

                if (d.albums.isNotEmpty()) {
                    item {
                        Spacer(Modifier.height(16.dp))
                        Text(
                            strings.albums,
                            color = IpotTheme.gemini.textPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = vazirmatnFontFamily,
                            modifier = Modifier.padding(start = 14.dp, bottom = 6.dp),
                        )
                    }
                    items(d.albums, key = { "al" + it.id }) { album ->
                        AlbumRow(
                            album = album,
                            icon = Icons.Filled.Album,
                            onClick = { onAlbumClick(album) },
                        )
                    }
                }
            }
        }
    }
    } // PullToRefreshBox
    } // CollapsingMediaTopBar
}
