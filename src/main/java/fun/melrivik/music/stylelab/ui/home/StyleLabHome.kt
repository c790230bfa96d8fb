/*
 * Builds the home list from three remembered track lists and two state holders that the
 * followed-artists item reads. A single LaunchedEffect fills all of them from MusicRepository. The
 * LazyColumn then shows a tappable search bar, three track sections built by trackSection, and the
 * followed-artists item between the second and third. trackSection emits a keyed header, keyed
 * rows and a keyed end gap, and hands each tapped track to onTrackClick together with its own
 * section's list.
 */
package `fun`.melrivik.music.stylelab.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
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
import `fun`.melrivik.music.data.ArtistSummary
import `fun`.melrivik.music.data.MusicRepository
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.glass.GlassSurface
import `fun`.melrivik.music.stylelab.ui.glass.TrackRow
import `fun`.melrivik.music.stylelab.ui.theme.BgDeep
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily
import `fun`.melrivik.music.ui.i18n.LocalStrings

/**
 * The start screen: a search entry, the weekly chart (featured tracks), for-you, the followed
 * artists and the tracks from them. A track plays with its own section as the queue. Everything is
 * fetched again each time the screen is shown, so a follow made elsewhere appears on return.
 */
@Composable
fun StyleLabHome(
    onTrackClick: (Track, List<Track>) -> Unit,
    onSearchClick: () -> Unit,
    onArtistClick: (ArtistSummary) -> Unit,
) {
    val strings = LocalStrings.current
    var featured by remember { mutableStateOf<List<Track>>(emptyList()) }
    var recommended by remember { mutableStateOf<List<Track>>(emptyList()) }
    var followedTracks by remember { mutableStateOf<List<Track>>(emptyList()) }
    // loading and followedArtists stay State objects rather than delegated vars, since they are
    // handed to FollowedArtistsItem as holders.
    val loading = remember { mutableStateOf(true) }
    val followedArtists = remember { mutableStateOf<List<ArtistSummary>>(emptyList()) }
    // Built anew on every recomposition from the same remembered holders.
    val followedItem = FollowedArtistsItem(strings, onArtistClick, loading, followedArtists)

    // Keyed on Unit, so it runs once each time the screen enters composition. The calls run one
    // after another, so the chart can show before for-you is fetched, and loading turns false only
    // after the followed feed has arrived.
    LaunchedEffect(Unit) {
        featured = MusicRepository.featured()
        recommended = MusicRepository.feedRecommended()
        // One call supplies both the followed artists and their tracks.
        val feed = MusicRepository.followedFeed()
        followedArtists.value = feed.artists
        followedTracks = feed.tracks
        loading.value = false
    }

    LazyColumn(
        Modifier
            .fillMaxSize()
            .background(BgDeep),
        // Room for the island over the top and the dock over the bottom.
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 64.dp, bottom = 180.dp),
    ) {
        // Fixed keys on the single items keep them apart from the per-track keys.
        item(key = "search") {
            // The whole 44 dp surface is the click target; the hint is plain text, not an input
            // field.
            GlassSurface(Modifier.fillMaxWidth().height(44.dp).clickable(onClick = onSearchClick), cornerRadius = 22.dp) {
                Row(
                    Modifier.fillMaxSize().padding(horizontal = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Search, null, Modifier.size(18.dp), tint = TextMuted)
                    Spacer(Modifier.width(8.dp))
                    Text(strings.searchHint, color = TextMuted, fontSize = 14.sp, fontFamily = VazirmatnFontFamily)
                }
            }
            Spacer(Modifier.height(22.dp))
        }
        // The section names become key prefixes, so they must differ from one section to another.
        trackSection("chart", strings.weeklyChart, featured, onTrackClick)
        trackSection("forYou", strings.forYou, recommended, onTrackClick)
        item(key = "followed") {
            // with makes followedItem the receiver, and invoke is called on it there.
            with(followedItem) { invoke() }
            Spacer(Modifier.height(22.dp))
        }
        trackSection("fromFollowed", strings.fromFollowed, followedTracks, onTrackClick)
    }
}

/** A header and one row per track; an empty section shows nothing. */
private fun LazyListScope.trackSection(
    name: String,
    title: String,
    tracks: List<Track>,
    onTrackClick: (Track, List<Track>) -> Unit,
) {
    // Leaving out the header too keeps an empty or not yet loaded section from showing a bare
    // title.
    if (tracks.isEmpty()) return
    item(key = name) {
        SectionHeader(title)
        Spacer(Modifier.height(10.dp))
    }
    // Each key joins the section name and the track id, so the same track in the chart and in
    // for-you gets "chart:42" and "forYou:42" and can appear in both.
    items(tracks, key = { "$name:${it.id}" }) { track ->
        TrackRow(track = track, onClick = { onTrackClick(track, tracks) })
        Spacer(Modifier.height(7.dp))
    }
    // The end gap has its own key, apart from the header that is keyed by the bare name.
    item(key = "$name-end") { Spacer(Modifier.height(15.dp)) }
}
