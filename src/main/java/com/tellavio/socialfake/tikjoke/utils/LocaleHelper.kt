package com.tellavio.socialfake.tikjoke.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Keeps the app language chosen in the language list. Activities apply it by wrapping their base
 * context with [wrap]; a change shows once they are recreated.
 */
object LocaleHelper {
    private const val PREFS = "locale"
    private const val KEY_LANGUAGE = "language"

    /** The chosen language code, or the device's language when none was chosen. */
    fun getLanguageCode(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null)
            ?: Locale.getDefault().language

    /** The name of the current language as the list shows it. */
    fun getLanguageString(context: Context): String {
        val code = getLanguageCode(context)
        return Constants.Locale.LANGUAGE_LIST.firstOrNull { it.code == code }?.language
            ?: Locale(code.orEmpty()).displayLanguage
    }

    fun setLanguageCode(context: Context, code: String?) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, code).apply()
    }

    /** A context whose resources use the chosen language. */
    fun wrap(context: Context): Context {
        val code = getLanguageCode(context).orEmpty()
        // The device's own locale (with its country) stays while its language is the one shown.
        val locale = if (code == Locale.getDefault().language) Locale.getDefault() else Locale(code)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
