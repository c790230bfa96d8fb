/*
 * Draws one artist as a narrow tile: a circular picture with the name centred beneath it. Tapping
 * anywhere in the tile calls onClick.
 */
package `fun`.melrivik.music.stylelab.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `fun`.melrivik.music.data.ArtistSummary
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily

/** Round artist picture with the name under it. */
@Composable
fun ArtistCircle(artist: ArtistSummary, onClick: () -> Unit) {
    // The tile is 84 dp wide around a 76 dp circle, which leaves 4 dp on either side. The name may
    // use the full 84 dp before it is cut with an ellipsis on one line.
    Column(
        modifier = Modifier.width(84.dp).clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // clip comes before background, so the HairlineDim fill is circular too and shows under
        // the picture wherever none is drawn.
        AsyncImage(
            model = artist.coverUrl,
            contentDescription = artist.name,
            modifier = Modifier.size(76.dp).clip(CircleShape).background(HairlineDim),
        )
        Spacer(Modifier.height(6.dp))
        Text(artist.name, color = TextPrimary, fontSize = 12.sp, fontFamily = VazirmatnFontFamily, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
