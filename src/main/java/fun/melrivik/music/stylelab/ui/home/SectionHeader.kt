/*
 * Shows a section title in the primary text colour at 16 sp bold, with no padding of its own, so
 * spacing is left to the caller.
 */
package `fun`.melrivik.music.stylelab.ui.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily

/** Bold title above a section. */
@Composable
fun SectionHeader(title: String) {
    Text(title, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = VazirmatnFontFamily)
}
