/*
 * Renders the followed-artists section of a home lazy list as one item: a header, a 10dp gap, then
 * one of three bodies chosen from two shared states. The owner builds the item with strings, a
 * click callback and the loading and followedArtists states, then calls invoke inside a
 * LazyItemScope, where reading both states recomposes the section when either changes. While
 * loading, a placeholder row shows; with no artists, a follow hint appears; otherwise a horizontal
 * row shows each artist as a round cover and one-line name that forwards taps to onArtistClick.
 */
package `fun`.melrivik.music.stylelab.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `fun`.melrivik.music.data.ArtistSummary
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim as hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily as vazirmatnFontFamily
import `fun`.melrivik.music.ui.i18n.Strings

/**
 * The states are passed in rather than owned, so whatever code updates loading and followedArtists
 * decides which branch shows.
 */
internal class FollowedArtistsItem(
    private val strings: Strings,
    private val onArtistClick: (ArtistSummary) -> Unit,
    private val loading: MutableState<Boolean>,
    private val followedArtists: MutableState<List<ArtistSummary>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SectionHeader(strings.followedArtists)
        Spacer(Modifier.height(10.dp))
        // loading is checked first, so a non-empty list from an earlier load stays hidden behind
        // placeholders until loading is set false.
        if (loading.value) {
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                content = LoadingPlaceholderRow,
            )
        } else if (followedArtists.value.isEmpty()) {
            Text(
                text = strings.followHint,
                color = textMuted,
                fontSize = 12.sp,
                fontFamily = vazirmatnFontFamily,
            )
        } else {
            // The content lambda is remembered per onArtistClick but reads followedArtists.value
            // each time it runs instead of capturing the list, so a new list still reaches the
            // row.
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                content =
                    remember(onArtistClick) {
                        {
                            // Every item reports the same null content type, so any slot can be
                            // reused for any artist, while ArtistKey gives each artist its key.
                            items(
                                items = followedArtists.value,
                                key = { ArtistKey(it) },
                                contentType = { null },
                            ) { artist ->
                                val onClick =
                                    remember(artist, onArtistClick) {
                                        { onArtistClick(artist) }
                                    }
                                // The 72dp width leaves 8dp beside the 64dp cover, and the whole
                                // column is the tap target; onClick is remembered per artist and
                                // callback, so it is rebuilt when either changes.
                                Column(
                                    modifier = Modifier
                                        .width(72.dp)
                                        .clickable(onClick = onClick),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    AsyncImage(
                                        model = artist.coverUrl,
                                        contentDescription = artist.name,
                                        modifier = Modifier
                                            .size(64.dp)
                                            .clip(CircleShape)
                                            .background(hairlineDim),
                                    )
                                    Spacer(Modifier.height(6.dp))
                                    // Names are cut to one line with an ellipsis, so a long name
                                    // cannot make its column taller than the rest.
                                    Text(
                                        text = artist.name,
                                        color = textPrimary,
                                        fontSize = 11.sp,
                                        fontFamily = vazirmatnFontFamily,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                    )
                                }
                            }
                        }
                    },
            )
        }
    }
}
