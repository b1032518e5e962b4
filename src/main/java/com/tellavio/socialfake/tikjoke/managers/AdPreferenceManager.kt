/*
 * Keeps ad-display counters as integer entries in a private SharedPreferences file, behind one
 * lazily created shared instance. A caller gets the instance from the companion, then must call
 * init with a Context before anything else, because every read and write goes through generalSP.
 * The public savers write with apply and the public getters read with a default of 0, each wrapped
 * so that a failure such as an uninitialized generalSP is printed rather than thrown.
 */
package com.tellavio.socialfake.tikjoke.managers

import android.content.Context
import android.content.SharedPreferences

/**
 * The constructor is private, so the only way to obtain an instance is the companion's instance
 * property, which does not call init.
 */
class AdPreferenceManager private constructor() {
    private val KEY_LAST_VIDEO_AD_DAY = "LAST_VIDEO_AD_DAY"
    private val KEY_TOTAL_VIDEO_ADS_TODAY = "TOTAL_VIDEO_ADS_TODAY"
    private val KEY_SHOW_AD_GROUP_1 = "SHOW_AD_GROUP_1"
    private val KEY_SHOW_AD_GROUP_2 = "SHOW_AD_GROUP_2"

    /**
     * Until init assigns it, any access throws UninitializedPropertyAccessException, which the
     * surrounding try blocks catch and print.
     */
    private lateinit var generalSP: SharedPreferences

    /**
     * Each call reopens the same file named by SP_GENERAL, so calling it again replaces the field
     * with the same preferences.
     */
    fun init(context: Context) {
        generalSP = context.getSharedPreferences(SP_GENERAL, Context.MODE_PRIVATE)
    }

    /**
     * commit writes synchronously, and its boolean result is discarded, so a failed disk write
     * goes unreported.
     */
    private fun saveStringPreference(data: String, key: String) {
        try {
            generalSP.edit().putString(key, data).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a read
     * right after it in the same process already sees the new value.
     */
    private fun saveStringPreferenceAsync(data: String, key: String) {
        try {
            generalSP.edit().putString(key, data).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getStringPreference(key: String): String? {
        return generalSP.getString(key, null)
    }

    private fun saveBooleanPreference(key: String, data: Boolean) {
        try {
            generalSP.edit().putBoolean(key, data).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveBooleanPreferenceAsync(key: String, data: Boolean) {
        try {
            generalSP.edit().putBoolean(key, data).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean {
        return generalSP.getBoolean(key, defaultValue)
    }

    private fun saveIntPreference(key: String, data: Int) {
        try {
            generalSP.edit().putInt(key, data).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveIntPreferenceAsync(key: String, data: Int) {
        try {
            generalSP.edit().putInt(key, data).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A missing key yields 0. A key stored with another type throws ClassCastException, which the
     * public getters catch, and they then return 0.
     */
    private fun getIntegerPreference(key: String): Int {
        return generalSP.getInt(key, 0)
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
     * Saved through the async helper, which already catches errors itself.
     */
    fun saveLastVideoAdPlayedDay(value: Int) {
        try {
            saveIntPreferenceAsync(KEY_LAST_VIDEO_AD_DAY, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns 0 both when nothing has been saved and when the read fails, so callers cannot tell
     * the two apart.
     */
    fun getLastVideoAdPlayedDay(): Int {
        try {
            return getIntegerPreference(KEY_LAST_VIDEO_AD_DAY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    fun saveTotalAdsVideoShownToday(value: Int) {
        try {
            saveIntPreferenceAsync(KEY_TOTAL_VIDEO_ADS_TODAY, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getTotalAdsVideoShownToday(): Int {
        try {
            return getIntegerPreference(KEY_TOTAL_VIDEO_ADS_TODAY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * The key is the ad name plus a suffix, for example ad "banner" is stored under
     * "banner_SHOWN". Distinct names therefore get separate counters.
     */
    fun saveAdShownCount(ad: String, value: Int) {
        try {
            saveIntPreferenceAsync(ad + "_SHOWN", value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getAdShownCount(ad: String): Int {
        try {
            return getIntegerPreference(ad + "_SHOWN")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    fun getShowAdGroup1(): Int {
        try {
            return getIntegerPreference(KEY_SHOW_AD_GROUP_1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    fun setShowAdGroup1(value: Int) {}

    fun getShowAdGroup2(): Int {
        try {
            return getIntegerPreference(KEY_SHOW_AD_GROUP_2)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    fun setShowAdGroup2(value: Int) {}

    companion object {
        private const val SP_GENERAL = "ad_preference"

        @Volatile
        private var INSTANCE: AdPreferenceManager? = null

        val instance: AdPreferenceManager
            get() {
                if (INSTANCE == null) {
                    synchronized(this) {
                        if (INSTANCE == null) {
                            INSTANCE = buildAdPreferenceManager()
                        }
                    }
                }
                return INSTANCE!!
            }

        private fun buildAdPreferenceManager(): AdPreferenceManager {
            return AdPreferenceManager()
        }
    }
}
