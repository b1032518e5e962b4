/*
 * Holds fixed app data. Its only entry is the list of languages offered to the user. LocaleHelper
 * searches this list for the stored language code to find the name to show, and falls back to the
 * platform's display name when no entry matches.
 */
package com.tellavio.socialfake.tikjoke.utils

import com.tellavio.socialfake.tikjoke.dialogs.LanguageListDialog.LanguageData

object Constants {
    object Locale {
        /** The languages offered in the language list: English name, own name, code. */
        val LANGUAGE_LIST = listOf(
            LanguageData("English", "English", "en"),
            LanguageData("Spanish", "Español", "es"),
            LanguageData("Portuguese", "Português", "pt"),
            LanguageData("French", "Français", "fr"),
            LanguageData("German", "Deutsch", "de"),
            LanguageData("Italian", "Italiano", "it"),
            LanguageData("Turkish", "Türkçe", "tr"),
            LanguageData("Russian", "Русский", "ru"),
            LanguageData("Indonesian", "Bahasa Indonesia", "in"),
            LanguageData("Hindi", "हिन्दी", "hi")
        )
    }
}
