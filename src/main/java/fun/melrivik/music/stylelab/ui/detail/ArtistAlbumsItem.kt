/*
 * Renders the artist's album section as a heading followed by a horizontally scrolling row of
 * cover tiles, one for each entry in detail.albums. The pieces are emitted without a wrapping
 * layout, so the caller's own column stacks them vertically. The caller owns the scroll position
 * through albumsScroll, and a tap hands the tapped album back through onAlbumClick.
 */
package `fun`.melrivik.music.stylelab.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import `fun`.melrivik.music.data.AlbumSummary
import `fun`.melrivik.music.data.ArtistDetail
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily
import `fun`.melrivik.music.ui.i18n.Strings

@Composable
internal fun ArtistAlbumsItem(
    detail: ArtistDetail,
    strings: Strings,
    onAlbumClick: (AlbumSummary) -> Unit,
    albumsScroll: androidx.compose.foundation.ScrollState
) {
    Text(strings.albums, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = VazirmatnFontFamily)
    Spacer(Modifier.height(10.dp))
    // Each tile is 110dp wide with 12dp gaps, so three albums need 3 × 110 + 2 × 12 = 354dp; when
    // that exceeds the available width, the row scrolls instead of wrapping.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(albumsScroll),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        detail.albums.forEach { album ->
            Column(modifier = Modifier.width(110.dp).clickable { onAlbumClick(album) }) {
                // Clipping comes before the background, so the grey placeholder is drawn inside
                // the 14dp rounded corners and shows behind the cover.
                AsyncImage(
                    album.coverUrl, album.title,
                    modifier = Modifier.size(110.dp).clip(RoundedCornerShape(14.dp))
                        .background(HairlineDim)
                )
                Spacer(Modifier.height(6.dp))
                // Limiting the title to one line with an ellipsis keeps every tile the same
                // height, however long the title is.
                Text(album.title, color = TextPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, fontFamily = VazirmatnFontFamily, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
    // When there are no albums, the heading and spacing still appear above an empty row.
    Spacer(Modifier.height(22.dp))
}
