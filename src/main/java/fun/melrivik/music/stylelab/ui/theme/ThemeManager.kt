/*
 * Keeps the app-wide theme choice in a process-wide StateFlow, loading it from and saving it to
 * the shared "ipot_prefs" preferences under the "theme" key. Call init once at startup before
 * reading mode, or it stays SYSTEM.
 */
package `fun`.melrivik.music.stylelab.ui.theme

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ThemeManager {
    private val _mode = MutableStateFlow(AppThemeMode.SYSTEM)
    val mode: StateFlow<AppThemeMode> = _mode.asStateFlow()

    fun init(context: Context) {
        val pref = context.getSharedPreferences("ipot_prefs", Context.MODE_PRIVATE)
        // Any missing or unrecognised stored value falls back to SYSTEM.
        _mode.value = when (pref.getString("theme", "system")) {
            "light" -> AppThemeMode.LIGHT
            "dark" -> AppThemeMode.DARK
            else -> AppThemeMode.SYSTEM
        }
    }

    fun setMode(context: Context, mode: AppThemeMode) {
        _mode.value = mode
        val str = when (mode) {
            AppThemeMode.LIGHT -> "light"
            AppThemeMode.DARK -> "dark"
            AppThemeMode.SYSTEM -> "system"
        }
        // apply() writes to disk in the background; the in-memory flow has already changed above.
        context.getSharedPreferences("ipot_prefs", Context.MODE_PRIVATE).edit().putString("theme", str).apply()
    }

    /**
     * Reads the current value once and does not observe it; in SYSTEM mode it is true only when
     * the night bits equal UI_MODE_NIGHT_YES, so NO or UNDEFINED count as light.
     */
    fun isDark(context: Context): Boolean = when (_mode.value) {
        AppThemeMode.LIGHT -> false
        AppThemeMode.DARK -> true
        AppThemeMode.SYSTEM -> (context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
    }
}
