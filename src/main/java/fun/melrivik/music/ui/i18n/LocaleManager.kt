/*
 * Tracks the chosen UI language in a StateFlow stored under the "lang" key of "ipot_prefs", the
 * same file ThemeManager uses, and maps it to one of two positional Strings tables.
 * ProvideAppLocale collects that flow inside Compose and supplies both the matching table and the
 * layout direction. As a result, setLang changes the text and the RTL/LTR layout together. init
 * should run before the first composition, or the default FA is shown.
 */
package `fun`.melrivik.music.ui.i18n

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object LocaleManager {
    private val _lang = MutableStateFlow(AppLang.FA)
    val lang: StateFlow<AppLang> = _lang.asStateFlow()

    fun init(context: Context) {
        val pref = context.getSharedPreferences("ipot_prefs", Context.MODE_PRIVATE)
        // Only the exact value "en" selects English; a missing value, "fa" or any other value
        // gives FA.
        _lang.value = if (pref.getString("lang", "fa") == "en") AppLang.EN else AppLang.FA
    }

    fun setLang(context: Context, lang: AppLang) {
        // Updating the flow first lets ProvideAppLocale recompose at once; apply() persists
        // asynchronously.
        _lang.value = lang
        context.getSharedPreferences("ipot_prefs", Context.MODE_PRIVATE)
            .edit().putString("lang", if (lang == AppLang.EN) "en" else "fa").apply()
    }

    /**
     * Returns the table for the current value only; it does not subscribe, so a composable using
     * it is not recomposed when the language changes.
     */
    fun strings(): Strings = if (_lang.value == AppLang.EN) En else Fa
}

/**
 * Arguments are positional: each of the 29 slots must match the same slot in En, and the two
 * language-name slots hold the same text in both tables.
 */
val Fa = Strings(
    "\u062e\u0627\u0646\u0647", "\u062c\u0633\u062a\u062c\u0648",
    "\u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647", "\u067e\u0631\u0648\u0641\u0627\u06cc\u0644",
    "\u062c\u0633\u062a\u062c\u0648...", "\u0686\u0627\u0631\u062a \u0647\u0641\u062a\u0647",
    "\u0628\u0631\u0627\u06cc \u0634\u0645\u0627",
    "\u062e\u0648\u0627\u0646\u0646\u062f\u0647\u200c\u0647\u0627\u06cc \u062f\u0646\u0628\u0627\u0644\u200c\u0634\u062f\u0647",
    "\u0627\u0632 \u062e\u0648\u0627\u0646\u0646\u062f\u0647\u200c\u0647\u0627\u06cc \u0634\u0645\u0627",
    "\u062e\u0648\u0627\u0646\u0646\u062f\u0647\u200c\u0647\u0627 \u0631\u0627 \u062f\u0646\u0628\u0627\u0644 \u06a9\u0646\u06cc\u062f \u062a\u0627 \u0627\u06cc\u0646\u062c\u0627 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0634\u0648\u0646\u062f",
    "\u062f\u0646\u0628\u0627\u0644 \u06a9\u0631\u062f\u0646",
    "\u0644\u063a\u0648 \u062f\u0646\u0628\u0627\u0644", "\u0622\u0644\u0628\u0648\u0645\u200c\u0647\u0627",
    "\u0622\u0647\u0646\u06af\u200c\u0647\u0627\u06cc \u067e\u0631\u0637\u0631\u0641\u062f\u0627\u0631",
    "\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0627\u06cc\u0646 \u062e\u0648\u0627\u0646\u0646\u062f\u0647 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f",
    "\u0627\u06cc\u0646 \u0622\u0644\u0628\u0648\u0645 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f",
    "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a", "\u0632\u0628\u0627\u0646", "\u062a\u0645",
    "\u062a\u06cc\u0631\u0647", "\u0631\u0648\u0634\u0646", "\u0633\u06cc\u0633\u062a\u0645",
    "\u0641\u0627\u0631\u0633\u06cc", "English",
    "\u0648\u0631\u0648\u062f \u0633\u0631\u06cc\u0639 \u0645\u0647\u0645\u0627\u0646",
    "\u0648\u0631\u0648\u062f \u0628\u0627 \u06af\u0648\u06af\u0644 \u06cc\u0627 \u062a\u0644\u06af\u0631\u0627\u0645",
    "\u062e\u0631\u0648\u062c \u0627\u0632 \u062d\u0633\u0627\u0628",
    "\u0628\u0631\u0627\u06cc \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f",
    "\u062f\u0631 \u062d\u0627\u0644 \u067e\u062e\u0634"
)

val En = Strings(
    "Home", "Search", "Library", "Profile", "Search...", "Weekly chart",
    "For you", "Followed artists", "From your artists", "Follow artists to see them here", "Follow", "Unfollow",
    "Albums", "Popular tracks", "Artist not found", "Album not found", "Settings", "Language", "Theme", "Dark",
    "Light", "System", "\u0641\u0627\u0631\u0633\u06cc", "English", "Continue as guest",
    "Sign in with Google or Telegram", "Log out", "Sign in to access your profile", "Now Playing"
)

/**
 * Static local: a new value recomposes the whole provided subtree rather than tracking individual
 * readers; Fa is what a read outside ProvideAppLocale gets.
 */
val LocalStrings = staticCompositionLocalOf { Fa }

@Composable
fun ProvideAppLocale(content: @Composable () -> Unit) {
    val lang by LocaleManager.lang.collectAsState()
    val strings = if (lang == AppLang.EN) En else Fa
    // EN lays out left-to-right and FA right-to-left; switching to FA, for example, mirrors Row
    // order and start/end padding.
    val dir = if (lang == AppLang.EN) LayoutDirection.Ltr else LayoutDirection.Rtl

    CompositionLocalProvider(
        LocalStrings provides strings,
        LocalLayoutDirection provides dir
    ) {
        content()
    }
}
