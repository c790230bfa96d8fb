/*
 * Draws one album as a fixed-width tile: a rounded square cover with the title and the artist on
 * single lines beneath it. A tap anywhere on the tile calls onClick.
 */
package `fun`.melrivik.music.stylelab.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `fun`.melrivik.music.data.AlbumSummary
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily

/** Square cover with the album title and artist under it. */
@Composable
fun AlbumCard(album: AlbumSummary, onClick: () -> Unit) {
    // The column is exactly as wide as the 120 dp cover, so both text lines are bounded by the
    // cover's width and cut with an ellipsis there. The clickable covers the texts as well as the
    // image.
    Column(Modifier.width(120.dp).clickable(onClick = onClick)) {
        // HairlineDim is drawn inside the clipped corners behind the image, so the square keeps
        // its rounded shape wherever no picture is drawn.
        AsyncImage(
            model = album.coverUrl,
            contentDescription = album.title,
            modifier = Modifier.size(120.dp).clip(RoundedCornerShape(14.dp)).background(HairlineDim),
        )
        Spacer(Modifier.height(6.dp))
        Text(album.title, color = TextPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, fontFamily = VazirmatnFontFamily, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(album.artist, color = TextMuted, fontSize = 11.sp, fontFamily = VazirmatnFontFamily, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
