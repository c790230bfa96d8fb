/*
 * Holds the app's dark and light palettes and its Vazirmatn font family. IpotStyleTheme picks a
 * palette from ThemeManager.mode, or from the system dark setting when the mode is SYSTEM, and
 * builds a Material 3 color scheme from it. It also tints the window's system bars and provides
 * the palette and a default text style to the content. The composable palette aliases read
 * LocalIpotColors, so they work only inside IpotStyleTheme. applyIpotEdgeToEdge is a separate
 * activity extension that sets edge-to-edge bar styles from a caller-supplied dark flag.
 */
package `fun`.melrivik.music.stylelab.ui.theme

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.core.view.WindowCompat
import `fun`.melrivik.music.R

// ===================== Palette =====================
// Dark system + clean light system.

val DarkIpotColors = IpotColors(
    bgDeep = Color(0xFF080809),
    bgElevated = Color(0xFF111113),
    bgCard = Color(0xFF18181B),
    textPrimary = Color(0xFFE4E4E7),
    textMuted = Color(0xFFA1A1AA),
    glassStroke = Color(0x24FFFFFF),
    glassHighlight = Color(0x55FFFFFF),
    hairlineDim = Color(0x14FFFFFF),
    accentOn = Color(0xFFFFFFFF),
    accentOff = Color(0xFF09090B),
    isDark = true,
)

/**
 * Same fields as the dark palette with the roles inverted, e.g. accentOn is near-black here and
 * accentOff is white, so the "on" accent still contrasts with the background.
 */
val LightIpotColors = IpotColors(
    bgDeep = Color(0xFFF4F4F5),
    bgElevated = Color(0xFFFFFFFF),
    bgCard = Color(0xFFECECEE),
    textPrimary = Color(0xFF18181B),
    textMuted = Color(0xFF71717A),
    glassStroke = Color(0x1A09090B),
    glassHighlight = Color(0x33FFFFFF),
    hairlineDim = Color(0x1409090B),
    accentOn = Color(0xFF18181B),
    accentOff = Color(0xFFFFFFFF),
    isDark = false,
)

/**
 * The default factory throws, so any read outside IpotStyleTheme fails at once instead of quietly
 * using some palette.
 */
val LocalIpotColors = staticCompositionLocalOf<IpotColors> {
    error("No IpotColors provided. Wrap in IpotStyleTheme { }")
}

/**
 * Maps five weights to bundled font resources; a weight not listed here, such as Light, is drawn
 * with the nearest listed face.
 */
val VazirmatnFontFamily = FontFamily(
    Font(R.font.vazirmatn_regular, FontWeight.Normal),
    Font(R.font.vazirmatn_medium, FontWeight.Medium),
    Font(R.font.vazirmatn_semibold, FontWeight.SemiBold),
    Font(R.font.vazirmatn_bold, FontWeight.Bold),
    Font(R.font.vazirmatn_extrabold, FontWeight.ExtraBold),
)

/**
 * Starts from the Material 3 default typography and swaps only the font family on all fifteen
 * styles, keeping the default sizes, weights and line heights.
 */
private val IpotTypography = Typography().let { baseTypography ->
    fun TextStyle.withFont() = copy(fontFamily = VazirmatnFontFamily)

    baseTypography.copy(
        displayLarge = baseTypography.displayLarge.withFont(),
        displayMedium = baseTypography.displayMedium.withFont(),
        displaySmall = baseTypography.displaySmall.withFont(),
        headlineLarge = baseTypography.headlineLarge.withFont(),
        headlineMedium = baseTypography.headlineMedium.withFont(),
        headlineSmall = baseTypography.headlineSmall.withFont(),
        titleLarge = baseTypography.titleLarge.withFont(),
        titleMedium = baseTypography.titleMedium.withFont(),
        titleSmall = baseTypography.titleSmall.withFont(),
        bodyLarge = baseTypography.bodyLarge.withFont(),
        bodyMedium = baseTypography.bodyMedium.withFont(),
        bodySmall = baseTypography.bodySmall.withFont(),
        labelLarge = baseTypography.labelLarge.withFont(),
        labelMedium = baseTypography.labelMedium.withFont(),
        labelSmall = baseTypography.labelSmall.withFont(),
    )
}

// ===================== Palette aliases =====================
// They resolve to whichever palette is currently active.

val BgDeep: Color @Composable get() = LocalIpotColors.current.bgDeep
/**
 * Each alias reads the palette provided at the call site, e.g. BgDeep gives 0xFF080809 under the
 * dark palette and 0xFFF4F4F5 under the light one.
 */
val BgElevated: Color @Composable get() = LocalIpotColors.current.bgElevated
val BgCard: Color @Composable get() = LocalIpotColors.current.bgCard
val TextPrimary: Color @Composable get() = LocalIpotColors.current.textPrimary
val TextMuted: Color @Composable get() = LocalIpotColors.current.textMuted
val GlassStroke: Color @Composable get() = LocalIpotColors.current.glassStroke
val GlassHighlight: Color @Composable get() = LocalIpotColors.current.glassHighlight
val HairlineDim: Color @Composable get() = LocalIpotColors.current.hairlineDim
/**
 * AccentWhite maps to accentOn, so under the light palette it resolves to near-black 0xFF18181B.
 */
val AccentWhite: Color @Composable get() = LocalIpotColors.current.accentOn
val AccentBlack: Color @Composable get() = LocalIpotColors.current.accentOff

// ===================== Theme =====================
@Composable
fun IpotStyleTheme(content: @Composable () -> Unit) {
    // collectAsState recomposes the theme each time ThemeManager.mode emits, so a mode switch
    // retints the UI without recreating the activity.
    val mode by ThemeManager.mode.collectAsState()
    val systemDark = isSystemInDarkTheme()

    val colors = when (mode) {
        AppThemeMode.DARK -> DarkIpotColors
        AppThemeMode.LIGHT -> LightIpotColors
        // isSystemInDarkTheme is read during composition, so in SYSTEM mode a change to the device
        // setting also switches the palette.
        AppThemeMode.SYSTEM -> if (systemDark) DarkIpotColors else LightIpotColors
    }

    // Both branches pass the same role mappings; only the defaults of roles not listed here
    // differ. onPrimary is bgDeep, so content on primary-colored surfaces takes the background
    // color.
    val scheme = if (colors.isDark) {
        darkColorScheme(
            primary = colors.textPrimary,
            onPrimary = colors.bgDeep,
            secondary = colors.textMuted,
            background = colors.bgDeep,
            onBackground = colors.textPrimary,
            surface = colors.bgElevated,
            onSurface = colors.textPrimary,
        )
    } else {
        lightColorScheme(
            primary = colors.textPrimary,
            onPrimary = colors.bgDeep,
            secondary = colors.textMuted,
            background = colors.bgDeep,
            onBackground = colors.textPrimary,
            surface = colors.bgElevated,
            onSurface = colors.textPrimary,
        )
    }

    val view = LocalView.current
    SideEffect {
        // SideEffect runs after every successful composition; if the view's context is not an
        // Activity, the bars are left untouched.
        val window = (view.context as? Activity)?.window ?: return@SideEffect
        window.statusBarColor = colors.bgDeep.toArgb()
        window.navigationBarColor = colors.bgDeep.toArgb()
        val insetsController = WindowCompat.getInsetsController(window, view)
        // A light bar appearance means dark icons, so the flag is the inverse of isDark.
        insetsController.isAppearanceLightStatusBars = !colors.isDark
        insetsController.isAppearanceLightNavigationBars = !colors.isDark
    }

    MaterialTheme(
        colorScheme = scheme,
        typography = IpotTypography,
    ) {
        // Nested inside MaterialTheme, this overrides the text style MaterialTheme provides, so a
        // Text with no explicit style gets the palette's primary color and Vazirmatn.
        CompositionLocalProvider(
            LocalIpotColors provides colors,
            LocalTextStyle provides TextStyle(
                color = colors.textPrimary,
                fontFamily = VazirmatnFontFamily,
            ),
        ) {
            content()
        }
    }
}

/**
 * Does not read ThemeManager, so the caller decides the dark flag. The dark branch uses light bar
 * icons. The light branch passes the same scrim for both of SystemBarStyle.light's arguments.
 */
fun ComponentActivity.applyIpotEdgeToEdge(dark: Boolean) {
    // These hex values use the same RGB digits as bgDeep in the dark and light palettes.
    val darkScrim = 0x080809
    val lightScrim = 0xF4F4F5

    if (dark) {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(darkScrim),
            navigationBarStyle = SystemBarStyle.dark(darkScrim),
        )
    } else {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(lightScrim, lightScrim),
            navigationBarStyle = SystemBarStyle.light(lightScrim, lightScrim),
        )
    }
}
