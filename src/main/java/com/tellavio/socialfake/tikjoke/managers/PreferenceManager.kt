/*
 * Keeps app-wide flags, counters, strings and timestamps in one private SharedPreferences file
 * named general_preference. setup must run before any accessor, because every read and write goes
 * through the lateinit generalSP. Public methods map to fixed keys, or to keys built from a prefix
 * plus a caller's name, and pass through small typed helpers. Most writes use commit, so they
 * finish before returning. Absent keys read as false, 0 or null unless a method supplies its own
 * default. One shared instance comes from the companion's instance property.
 */
package com.tellavio.socialfake.tikjoke.managers

import android.content.Context
import android.content.SharedPreferences

class PreferenceManager {
    private val SP_GENERAL = "general_preference"

    /**
     * Assigned only by setup; any access before that throws UninitializedPropertyAccessException.
     */
    private lateinit var generalSP: SharedPreferences

    fun setup(context: Context) {
        generalSP = context.getSharedPreferences(SP_GENERAL, Context.MODE_PRIVATE)
    }

    /**
     * The settings are kept as an opaque JSON string; nothing here parses or checks it.
     */
    fun saveSettings(settingsJson: String) {
        saveStringPreference(settingsJson, "SETTINGS")
    }

    fun getSettingsJson(): String? {
        return getStringPreference("SETTINGS")
    }


    /**
     * Returns false until setIntroComplete(true) has been stored.
     */
    fun isIntroComplete(context: Context?): Boolean {
        return getBooleanPreference("INTRO_COMPLETE")
    }

    fun setIntroComplete(context: Context?, complete: Boolean) {
        saveBooleanPreference(complete, "INTRO_COMPLETE")
    }

    /**
     * Each class gets its own flag; for example, className "Home" reads key "TUT_Home". The "TUT_"
     * prefix keeps it apart from the "ALERT_Home" flag used by the alert methods.
     */
    fun isTutorialComplete(className: String): Boolean {
        return getBooleanPreference("TUT_" + className)
    }

    fun setTutorialComplete(className: String, complete: Boolean) {
        saveBooleanPreference(complete, "TUT_" + className)
    }

    fun isAlertShown(className: String): Boolean {
        return getBooleanPreference("ALERT_" + className)
    }

    fun setAlertShown(className: String, shown: Boolean) {
        saveBooleanPreference(shown, "ALERT_" + className)
    }

    /**
     * Falls back to "TikJoke" only when no name was ever stored; a stored empty string is returned
     * as is.
     */
    fun getAppName(context: Context): String {
        val name = getStringPreference("APP_NAME")
        return if (name != null) {
            name
        } else "TikJoke"
    }

    fun setAppName(context: Context, name: String) {
        saveStringPreference(name, "APP_NAME")
    }

    /**
     * Returns 0 when never saved. SettingsManager compares this value with the installed version
     * code.
     */
    fun getVersion(): Int {
        return getIntegerPreference("VERSION")
    }

    fun saveVersion(version: Int) {
        saveIntPreference(version, "VERSION")
    }


    /**
     * The catch also covers calls made before setup, which then report false instead of crashing.
     */
    fun isNoAdsUnlocked(): Boolean {
        return try {
            generalSP.getBoolean("NO_ADS_UNLOCKED", false)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun setNoAdsUnlocked(b: Boolean) {
        try {
            generalSP.edit().putBoolean("NO_ADS_UNLOCKED", b).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removing the key differs from storing false: afterwards checkNoAdsUnlockedSet returns false,
     * so "never set" can be told apart from "set to false".
     */
    fun clearNoAdsUnlocked() {
        try {
            generalSP.edit().remove("NO_ADS_UNLOCKED").commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun checkNoAdsUnlockedSet(): Boolean {
        return try {
            generalSP.contains("NO_ADS_UNLOCKED")
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun saveConsentTimestamp(consentTimeStamp: Long) {
        saveLongPreference(consentTimeStamp, "CONSENT_TIMESTAMP")
    }

    fun getConsentTimestamp(): Long {
        return getLongPreference("CONSENT_TIMESTAMP")
    }

    /**
     * Uses apply, which returns at once and writes in the background, unlike the commit-based
     * setters.
     */
    fun saveAdTrackData(adTrackJson: String) {
        saveStringPreferenceAsync(adTrackJson, "AD_TRACK_DATA")
    }

    fun getAdTrackDataJson(): String? {
        return getStringPreference("AD_TRACK_DATA")
    }

    /**
     * commit writes synchronously. Its boolean result is ignored, and exceptions are printed and
     * swallowed, so callers never learn that a write failed.
     */
    private fun saveStringPreference(data: String?, key: String) {
        try {
            generalSP.edit().putString(key, data).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveStringPreferenceAsync(data: String?, key: String) {
        try {
            generalSP.edit().putString(key, data).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Not wrapped in try, so this throws if setup has not run.
     */
    private fun getStringPreference(key: String): String? {
        return generalSP.getString(key, null)
    }

    private fun saveBooleanPreference(data: Boolean, key: String) {
        try {
            generalSP.edit().putBoolean(key, data).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean {
        return generalSP.getBoolean(key, defaultValue)
    }

    private fun getBooleanPreference(key: String): Boolean {
        return generalSP.getBoolean(key, false)
    }

    private fun saveIntPreference(data: Int, key: String) {
        try {
            generalSP.edit().putInt(key, data).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getIntegerPreference(key: String, defaultValue: Int): Int {
        return generalSP.getInt(key, defaultValue)
    }

    private fun getIntegerPreference(key: String): Int {
        return getIntegerPreference(key, 0)
    }

    private fun saveLongPreference(data: Long, key: String) {
        try {
            generalSP.edit().putLong(key, data).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getLongPreference(key: String): Long {
        return generalSP.getLong(key, 0)
    }


    /**
     * The alert string is used as the key itself with no prefix, so it must not match any other
     * key in this file.
     */
    fun setShownAlert(alert: String, shown: Boolean) {
        saveBooleanPreference(shown, alert)
    }

    fun hasShownAlert(alert: String): Boolean {
        return getBooleanPreference(alert)
    }

    /**
     * Counters are stored under counterName directly and read as 0 until first set.
     */
    fun getCounter(context: Context, counterName: String): Int {
        return getIntegerPreference(counterName)
    }

    fun setCounter(context: Context, counterName: String, count: Int) {
        saveIntPreference(count, counterName)
    }

    /**
     * Reads false both when the key is missing and when reading fails.
     */
    fun isLicenseVerifiedInSP(): Boolean {
        return try {
            getBooleanPreference("LICENCE_VERIFIED")
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun licenseVerifiedInSP(b: Boolean) {
        try {
            saveBooleanPreference(b, "LICENCE_VERIFIED")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stored in milliseconds; getLastLicenseCheck returns 0 when no check was ever recorded.
     */
    fun setLastLicenseCheck(millis: Long) {
        try {
            saveLongPreference(millis, "LAST_LICENSE_CHECK")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getLastLicenseCheck(): Long {
        return try {
            getLongPreference("LAST_LICENSE_CHECK")
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    fun setShowWM(wm: Boolean) {
        try {
            saveBooleanPreference(wm, "SHOW_WM")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Defaults to true both when unset and on failure, unlike most flags here, which default to
     * false.
     */
    fun isShowWM(): Boolean {
        return try {
            getBooleanPreference("SHOW_WM", true)
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    fun setShowWMDialog(wm: Boolean) {
        try {
            saveBooleanPreference(wm, "SHOW_WM_DIALOG")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isShowWMDialog(): Boolean {
        return try {
            getBooleanPreference("SHOW_WM_DIALOG", true)
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    fun getTheme(): Int {
        return getIntegerPreference("THEME")
    }

    fun setTheme(theme: Int) {
        saveIntPreference(theme, "THEME")
    }

    fun setMoveFiles(moveFiles: Boolean) {
        try {
            saveBooleanPreference(moveFiles, "MOVE_FILES_TO_NEW_LOC")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Defaults to true when no choice has been stored.
     */
    fun isMoveFiles(): Boolean {
        return try {
            getBooleanPreference("MOVE_FILES_TO_NEW_LOC", true)
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    /**
     * A null argument is ignored, so this method cannot clear a stored language.
     */
    fun setSelectedLanguage(lang: String?) {
        if (lang == null) return
        try {
            saveStringPreference(lang, "SELECTED_LANGUAGE")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * "default" is returned when nothing is stored or when reading fails.
     */
    fun getSelectedLanguage(): String {
        return try {
            getStringPreference("SELECTED_LANGUAGE") ?: "default"
        } catch (e: Exception) {
            e.printStackTrace()
            "default"
        }
    }

    companion object {
        /**
         * Volatile makes an instance assigned on one thread visible to the unlocked first check on
         * other threads.
         */
        @Volatile
        private var INSTANCE: PreferenceManager? = null

        // Singleton instance
        @get:JvmName("instance")
        val instance: PreferenceManager
            get() = INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two instances.
                INSTANCE ?: buildPreferenceManager().also { INSTANCE = it }
            }

        fun getInstance(): PreferenceManager = instance

        /**
         * The new instance has no SharedPreferences yet; setup must still be called on it.
         */
        private fun buildPreferenceManager(): PreferenceManager {
            return PreferenceManager()
        }
    }
}
