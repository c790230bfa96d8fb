/*
 * Shows a search's album results as a horizontally scrolling row inside a lazy list item, one card
 * per album, 14 dp apart. It is an extension on LazyItemScope, so it can only be called from
 * within a lazy list item.
 */
package `fun`.melrivik.music.stylelab.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import `fun`.melrivik.music.data.AlbumSummary
import `fun`.melrivik.music.data.SearchResult

internal class AlbumRowItem(
    private val onAlbumClick: (AlbumSummary) -> Unit,
    private val result: MutableState<SearchResult>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The albums are read from the shared state each time the row's content is built, and
            // an empty list yields an empty row.
            val albums = result.value.albums
            items(
                count = albums.size,
            ) { index ->
                val album = albums[index]
                // The remembered click lambda is rebuilt only when the album or the callback
                // changes.
                AlbumCard(
                    album = album,
                    onClick = remember(album, onAlbumClick) { { onAlbumClick(album) } },
                )
            }
        }
    }
}
