/*
 * Draws the popular-tracks heading in the same bold 15sp style as the albums heading, followed by
 * a 10dp gap; it emits no wrapping layout, so both elements land in the caller's column.
 */
package `fun`.melrivik.music.stylelab.ui.detail

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily
import `fun`.melrivik.music.ui.i18n.Strings

@Composable
internal fun ArtistPopularTracksHeader(
    strings: Strings
) {
    Text(strings.popularTracks, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = VazirmatnFontFamily)
    Spacer(Modifier.height(10.dp))
}
