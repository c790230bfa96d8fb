/*
 * Applied to a lazy list, it adds four unkeyed items, each a 64 dp circle in the hairline colour.
 */
package `fun`.melrivik.music.stylelab.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim

/** Row content of four empty circles shown while the followed artists load. */
val LoadingPlaceholderRow: LazyListScope.() -> Unit = {
    items(4) {
        // Clipping before the background is what makes the fill circular.
        Box(Modifier.size(64.dp).clip(CircleShape).background(HairlineDim))
    }
}
