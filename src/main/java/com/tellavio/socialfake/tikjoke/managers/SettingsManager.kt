/*
 * Serves app settings from a cached SettingData object backed by its own SharedPreferences file,
 * settings_preference. init must be called first. The first getter or setter call loads every key,
 * using the SettingData.default field values as fallbacks. Each setter updates the cached object,
 * then commits only its own key. Two version checks compare the installed version code with the
 * version held in PreferenceManager, so PreferenceManager must also be set up.
 */
package com.tellavio.socialfake.tikjoke.managers

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager

import androidx.core.content.pm.PackageInfoCompat

import com.tellavio.socialfake.tikjoke.model.SettingData

object SettingsManager {
    private val SP_SETTINGS = "settings_preference"
    /**
     * Null until the first access; after loading it holds the cached values that every getter and
     * setter reads.
     */
    private var settingData: SettingData? = null

    private lateinit var generalSP: SharedPreferences

    fun init(context: Context) {
        generalSP = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE)

    }

    /**
     * Loads lazily on the first call. If loading still leaves the cache null, SettingData.default
     * is returned instead.
     */
    private fun getValidSettingData(): SettingData {
        if (settingData == null) {
            loadSettings()
        }
        return settingData ?: SettingData.default
    }

    private fun loadSettings() {
        // Each read passes the field's current value as the default, so a key never saved keeps
        // the value already in the object.
        settingData = SettingData.default.apply {
            isInboxNotificationEnabled = getBooleanPreference(
                "isInboxNotificationEnabled",
                isInboxNotificationEnabled
            )
            isMessageNotificationEnabled = getBooleanPreference(
                "isMessageNotificationEnabled",
                isMessageNotificationEnabled
            )
            isDynamicFollowersEnabled = getBooleanPreference(
                "isDynamicFollowersEnabled",
                isDynamicFollowersEnabled
            )
            isDynamicLikesEnabled = getBooleanPreference(
                "isDynamicLikesEnabled",
                isDynamicLikesEnabled
            )
            isDarkMode = getBooleanPreference("isDarkMode", isDarkMode)
            startingLiveOnlineUsers = getLongPreference(
                "startingLiveOnlineUsers",
                startingLiveOnlineUsers
            )
            maxLiveOnlineUsers = getLongPreference(
                "maxLiveOnlineUsers",
                maxLiveOnlineUsers
            )
            liveCommentSpeed =
                getIntegerPreference("liveCommentSpeed", liveCommentSpeed)
        }
    }


    fun isInboxNotificationEnabled(): Boolean {
        return getValidSettingData().isInboxNotificationEnabled
    }

    /**
     * The cache is updated before the write. A failed commit is only printed, so the cached value
     * can differ from the stored one until the next load.
     */
    fun saveIsInboxNotificationEnabled(value: Boolean) {
        getValidSettingData().isInboxNotificationEnabled = value
        saveBooleanPreference(value, "isInboxNotificationEnabled")
    }

    fun isMessageNotificationEnabled(): Boolean {
        return getValidSettingData().isMessageNotificationEnabled
    }

    fun saveIsMessageNotificationEnabled(value: Boolean) {
        getValidSettingData().isMessageNotificationEnabled = value
        saveBooleanPreference(value, "isMessageNotificationEnabled")
    }

    fun isDynamicFollowersEnabled(): Boolean {
        return getValidSettingData().isDynamicFollowersEnabled
    }

    fun saveIsDynamicFollowersEnabled(value: Boolean) {
        getValidSettingData().isDynamicFollowersEnabled = value
        saveBooleanPreference(value, "isDynamicFollowersEnabled")
    }

    fun isDynamicLikesEnabled(): Boolean {
        return getValidSettingData().isDynamicLikesEnabled
    }

    fun saveIsDynamicLikesEnabled(value: Boolean) {
        getValidSettingData().isDynamicLikesEnabled = value
        saveBooleanPreference(value, "isDynamicLikesEnabled")
    }

    fun isDarkMode(): Boolean {
        return getValidSettingData().isDarkMode
    }

    fun saveIsDarkMode(value: Boolean) {
        getValidSettingData().isDarkMode = value
        saveBooleanPreference(value, "isDarkMode")
    }

    fun getStartingLiveOnlineUsers(): Long {
        return getValidSettingData().startingLiveOnlineUsers
    }

    fun saveStartingLiveOnlineUsers(value: Long) {
        getValidSettingData().startingLiveOnlineUsers = value
        saveLongPreference(value, "startingLiveOnlineUsers")
    }

    fun getMaxLiveOnlineUsers(): Long {
        return getValidSettingData().maxLiveOnlineUsers
    }

    fun saveMaxLiveOnlineUsers(value: Long) {
        getValidSettingData().maxLiveOnlineUsers = value
        saveLongPreference(value, "maxLiveOnlineUsers")
    }

    fun getLiveCommentSpeed(): Int {
        return getValidSettingData().liveCommentSpeed
    }

    fun saveLiveCommentSpeed(value: Int) {
        getValidSettingData().liveCommentSpeed = value
        saveIntegerPreference(value, "liveCommentSpeed")
    }


    private fun saveSettings() {
        return
    }


    private fun saveStringPreference(data: String?, key: String) {
        try {
            generalSP.edit().putString(key, data).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null by default when the key is absent.
     */
    private fun getStringPreference(key: String, defaultValue: String? = null): String? {
        return generalSP.getString(key, defaultValue)
    }

    private fun saveBooleanPreference(data: Boolean, key: String) {
        try {
            generalSP.edit().putBoolean(key, data).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getBooleanPreference(key: String, defaultValue: Boolean = false): Boolean {
        return generalSP.getBoolean(key, defaultValue)
    }

    private fun saveIntegerPreference(data: Int, key: String) {
        try {
            generalSP.edit().putInt(key, data).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Absent keys read as 0 unless a default is passed; loadSettings always passes one.
     */
    private fun getIntegerPreference(key: String, defaultValue: Int = 0): Int {
        return generalSP.getInt(key, defaultValue)
    }

    private fun saveLongPreference(data: Long, key: String) {
        try {
            generalSP.edit().putLong(key, data).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getLongPreference(key: String, defaultValue: Long = 0L): Long {
        return generalSP.getLong(key, defaultValue)
    }

    /**
     * This method only reads and never saves the version. It keeps returning true until
     * showChangelog stores the new code. For example, stored 0 against installed 7 gives true. Any
     * exception, including a failure in PreferenceManager, yields false.
     */
    fun isFirstLaunchAfterUpdate(context: Context): Boolean {
        try {
            // The long version code is narrowed with toInt before the comparison, matching the Int
            // that PreferenceManager stores.
            return if (PackageInfoCompat.getLongVersionCode(
                    context.packageManager.getPackageInfo(
                        context.packageName,
                        0
                    )
                )
                    .toInt() != PreferenceManager.instance.getVersion()
            ) {
                return true
            } else false

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Saves the installed code whenever it differs from the stored one, so this returns true at
     * most once per version change, and only when the previous value was below 3. For example,
     * stored 2 with installed 5 saves 5 and returns true. Stored 4 saves and returns false. A
     * fresh install, stored 0, returns true. Only NameNotFoundException is caught; other
     * exceptions propagate.
     */
    fun showChangelog(context: Context?): Boolean {

        if (context == null) return false
        try {
            val code: Int = PackageInfoCompat.getLongVersionCode(
                context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                )
            ).toInt()
            val lastVer = PreferenceManager.instance.getVersion()
            if (code != lastVer) {
                // Saving here also makes any later isFirstLaunchAfterUpdate call return false, so
                // call order between the two matters.
                PreferenceManager.instance.saveVersion(code)
                if (lastVer < 3) {
                    return true
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return false
    }
}
