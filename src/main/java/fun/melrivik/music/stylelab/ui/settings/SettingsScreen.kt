/*
 * Renders a settings page with a back control, a theme picker and a language picker.
 * SettingsScreen collects the current theme and language from the state flows of ThemeManager and
 * LocaleManager, so the screen recomposes whenever either value changes. Each chip's click calls
 * the matching manager setter with the context, and the highlight follows the collected value
 * rather than any local state. SectionLabel and ChoiceChip are private helpers that keep the
 * headings and pill buttons styled alike.
 */
package `fun`.melrivik.music.stylelab.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `fun`.melrivik.music.stylelab.ui.icons.IpotIcons
import `fun`.melrivik.music.stylelab.ui.theme.AppThemeMode
import `fun`.melrivik.music.stylelab.ui.theme.ThemeManager
import `fun`.melrivik.music.stylelab.ui.theme.AccentBlack as accentBlack
import `fun`.melrivik.music.stylelab.ui.theme.BgDeep as bgDeep
import `fun`.melrivik.music.stylelab.ui.theme.GlassStroke as glassStroke
import `fun`.melrivik.music.stylelab.ui.theme.HairlineDim as hairlineDim
import `fun`.melrivik.music.stylelab.ui.theme.TextMuted as textMuted
import `fun`.melrivik.music.stylelab.ui.theme.TextPrimary as textPrimary
import `fun`.melrivik.music.stylelab.ui.theme.VazirmatnFontFamily as vazirmatnFontFamily
import `fun`.melrivik.music.ui.i18n.AppLang
import `fun`.melrivik.music.ui.i18n.LocaleManager
import `fun`.melrivik.music.ui.i18n.LocalStrings

@Composable
fun SettingsScreen(onBack: () -> Unit) {
    // The context is read once per composition and handed to every setter call along with the
    // chosen value.
    val ctx = LocalContext.current
    val t = LocalStrings.current
    // collectAsState subscribes while this composable is in composition, so a change made here or
    // elsewhere recomposes the screen and moves the highlight.
    val activeLang by LocaleManager.lang.collectAsState()
    val activeTheme by ThemeManager.mode.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bgDeep)
            .padding(horizontal = 20.dp)
            .padding(top = 14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The chevronDown icon serves as the back button. Its content description is fixed
            // Persian text rather than a value from t, so it does not change with the language.
            Icon(
                imageVector = IpotIcons.chevronDown,
                contentDescription = "بازگشت",
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(hairlineDim)
                    .border(1.dp, glassStroke, RoundedCornerShape(999.dp))
                    .clickable { onBack() }
                    .padding(8.dp),
                tint = textPrimary,
            )
            Spacer(Modifier.width(12.dp))
            Text(
                t.settings,
                color = textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = vazirmatnFontFamily,
            )
        }

        Spacer(Modifier.height(28.dp))

        SectionLabel(t.theme)
        Spacer(Modifier.height(10.dp))
        // In each row the chip's selected flag is computed from the collected value. A click
        // therefore shows its highlight only after the manager publishes the new mode.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // At most one of the three theme chips can be selected at once, since each compares
            // activeTheme with a different mode.
            ChoiceChip(
                label = t.system,
                selected = activeTheme == AppThemeMode.SYSTEM,
                onClick = { ThemeManager.setMode(ctx, AppThemeMode.SYSTEM) },
            )
            ChoiceChip(
                label = t.dark,
                selected = activeTheme == AppThemeMode.DARK,
                onClick = { ThemeManager.setMode(ctx, AppThemeMode.DARK) },
            )
            ChoiceChip(
                label = t.light,
                selected = activeTheme == AppThemeMode.LIGHT,
                onClick = { ThemeManager.setMode(ctx, AppThemeMode.LIGHT) },
            )
        }

        Spacer(Modifier.height(28.dp))

        SectionLabel(t.language)
        Spacer(Modifier.height(10.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The language row works the same way as the theme row, with one chip per AppLang
            // value shown.
            ChoiceChip(
                label = t.persian,
                selected = activeLang == AppLang.FA,
                onClick = { LocaleManager.setLang(ctx, AppLang.FA) },
            )
            ChoiceChip(
                label = t.english,
                selected = activeLang == AppLang.EN,
                onClick = { LocaleManager.setLang(ctx, AppLang.EN) },
            )
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    Text(
        text,
        color = textMuted,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = vazirmatnFontFamily,
    )
}

@Composable
private fun ChoiceChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // A selected chip inverts its colors: the primary text color becomes the fill and accentBlack
    // the label.
    val bg = if (selected) textPrimary else hairlineDim
    val fg = if (selected) accentBlack else textPrimary
    // The Text itself is the chip. The 999dp radius exceeds half its height, so the ends are fully
    // round. Clickable sits before the 18/10dp padding, so the padded area is tappable and the
    // ripple stays clipped to the pill.
    Text(
        label,
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(bg)
            .border(1.dp, glassStroke, RoundedCornerShape(999.dp))
            .clickable { onClick() }
            .padding(horizontal = 18.dp, vertical = 10.dp),
        color = fg,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = vazirmatnFontFamily,
    )
}
