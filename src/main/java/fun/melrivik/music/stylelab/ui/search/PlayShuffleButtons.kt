/*
 * Lays out two action pills side by side in a lazy list item. One plays the current result's
 * tracks in order via PlayFirstTrack, and the other plays a shuffled copy via PlayShuffled. Both
 * handlers share the same result state and callback.
 */
package `fun`.melrivik.music.stylelab.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import `fun`.melrivik.music.data.SearchResult
import `fun`.melrivik.music.data.Track

internal class PlayShuffleButtons(
    private val onTrackClick: (List<Track>, Track) -> Unit,
    private val result: MutableState<SearchResult>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            FrostedActionPill(
                icon = Icons.Filled.PlayArrow,
                label = "پخش",
                onClick = remember(onTrackClick) { PlayFirstTrack(onTrackClick, result) }
            )
            FrostedActionPill(
                icon = Icons.Filled.Shuffle,
                label = "شافل",
                onClick = remember(onTrackClick) { PlayShuffled(onTrackClick, result) }
            )
        }
    }
}
