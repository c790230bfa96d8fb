/*
 * Holds one theme's full set of colors plus an isDark flag as a single immutable value; as a data
 * class, two palettes with equal fields compare equal.
 */
package `fun`.melrivik.music.stylelab.ui.theme

import androidx.compose.ui.graphics.Color

data class IpotColors(
    val bgDeep: Color,
    val bgElevated: Color,
    val bgCard: Color,
    val textPrimary: Color,
    val textMuted: Color,
    val glassStroke: Color,
    val glassHighlight: Color,
    val hairlineDim: Color,
    val accentOn: Color,
    val accentOff: Color,
    val isDark: Boolean
)
