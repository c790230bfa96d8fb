package `fun`.melrivik.music.ui.i18n

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object LocaleManager {
    /**
     * Defaults to FA until init reads the stored choice.
     */
    private val _lang = MutableStateFlow(AppLang.FA)
    val lang: StateFlow<AppLang> = _lang.asStateFlow()

    fun init(context: Context) {
        val pref = context.getSharedPreferences("ipot_prefs", Context.MODE_PRIVATE)
        // Only the exact string en selects English. A missing or unknown value falls back to FA.
        _lang.value = if (pref.getString("lang", "fa") == "en") AppLang.EN else AppLang.FA
    }

    fun setLang(context: Context, lang: AppLang) {
        _lang.value = lang
        // Shares the ipot_prefs file with ThemeManager under its own key.
        context.getSharedPreferences("ipot_prefs", Context.MODE_PRIVATE)
            .edit().putString("lang", if (lang == AppLang.EN) "en" else "fa").apply()
    }

    /**
     * This is a one-off read with no observation. Inside composition use LocalStrings so text
     * follows language changes.
     */
    fun strings(): Strings = if (_lang.value == AppLang.EN) En else Fa
}
