/*
 * Shows a search's artist results as a horizontally scrolling row of artist circles, 14 dp apart,
 * inside a lazy list item. The artists come from the shared search-result state, so the row
 * follows whatever result that state currently holds.
 */
package `fun`.melrivik.music.stylelab.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import `fun`.melrivik.music.data.ArtistSummary
import `fun`.melrivik.music.data.SearchResult

internal class ArtistRowItem(
    private val onArtistClick: (ArtistSummary) -> Unit,
    private val result: MutableState<SearchResult>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // When the artist list is empty, the count is zero and no circles are shown.
            val artists = result.value.artists
            items(
                count = artists.size,
            ) { index ->
                val artist = artists[index]
                // Remembering the ArtistClick, keyed on the artist and the callback, keeps the
                // same handler across recompositions until either one changes.
                ArtistCircle(
                    artist = artist,
                    onClick = remember(artist, onArtistClick) { ArtistClick(onArtistClick, artist) },
                )
            }
        }
    }
}
