/*
 * Draws a compact tappable pill: a small icon beside a label, filled with HairlineDim and outlined
 * in GlassStroke. The caller supplies the action.
 */
package `fun`.melrivik.music.stylelab.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `fun`.melrivik.music.stylelab.ui.theme.GlassStroke
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily

/** Hairline-bordered pill with an icon and a label. */
@Composable
fun FrostedActionPill(icon: ImageVector, label: String, onClick: () -> Unit) {
    // A 999 dp corner radius exceeds half of any height this pill reaches, so both ends render as
    // full semicircles whatever the text size.
    val shape = RoundedCornerShape(999.dp)
    // Modifier order matters here. Clipping first rounds both the fill and the touch ripple.
    // Padding last keeps the 16 by 8 dp inset inside the clickable area, so taps on the margin
    // still count.
    Row(
        modifier = Modifier
            .clip(shape)
            .background(HairlineDim)
            .border(1.dp, GlassStroke, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // There is no content description because the label beside the icon already names the
        // action.
        Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = TextPrimary)
        Text(label, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = VazirmatnFontFamily)
    }
}
