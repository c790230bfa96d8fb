/*
 * Lays out one tappable track line: an optional fixed-width number, a 46 dp cover over the track's
 * fallback colour, and a weighted column with the title and artist, each cut to one line.
 * isSelected and isCurrentlyPlaying are merged into a single highlight flag, which also adds
 * PlayingBars at the end. Only isCurrentlyPlaying makes those bars move. The whole row is the
 * click target.
 */
package `fun`.melrivik.music.stylelab.ui.glass

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `fun`.melrivik.music.data.Track
import `fun`.melrivik.music.stylelab.ui.beauty.PlayingBars
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim as hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily as vazirmatnFontFamily

/**
 * Shared track line: optional 1-based [number], cover, title and artist. The selected (current)
 * track gets the hairline highlight and the playing bars, which move only while it plays.
 */
@Composable
fun TrackRow(
    track: Track,
    number: Int? = null,
    isSelected: Boolean = false,
    isCurrentlyPlaying: Boolean = false,
    onClick: () -> Unit,
) {
    // Either flag marks the row: selected but paused gives the highlight with the bars resting
    // low, and playing gives moving bars.
    val current = isSelected || isCurrentlyPlaying
    // Clip before background and clickable keeps the highlight and the ripple inside the 14 dp
    // corners; padding last keeps the whole padded area tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (current) hairlineDim else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null number leaves out both the number and its spacer, so the cover moves to the start
        // edge.
        if (number != null) {
            // The fixed 24 dp width keeps the covers aligned when numbers differ in digits, such
            // as 9 and 10.
            Text(
                text = number.toString(),
                color = textMuted,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = vazirmatnFontFamily,
                textAlign = TextAlign.Center,
                modifier = Modifier.width(24.dp),
            )
            Spacer(Modifier.width(6.dp))
        }
        // The fallback colour shows while the cover loads or when it has none.
        AsyncImage(
            model = track.coverUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(46.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color(track.fallbackColorArgb)),
        )
        Spacer(Modifier.width(12.dp))
        // The weight gives the texts all the width left after the cover and the optional bars, so
        // a long title ends in an ellipsis rather than pushing the bars out.
        Column(Modifier.weight(1f)) {
            Text(
                track.title,
                color = textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = vazirmatnFontFamily,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                track.artist,
                color = textMuted,
                fontSize = 12.sp,
                fontFamily = vazirmatnFontFamily,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The bars and their gap exist only on the current row; other rows reserve no room for
        // them.
        if (current) {
            Spacer(Modifier.width(8.dp))
            // Passing isCurrentlyPlaying rather than current makes a selected but paused track
            // show still bars.
            PlayingBars(isPlaying = isCurrentlyPlaying)
        }
    }
}
