/*
 * Sends app usage events to Firebase Analytics through one lazily created shared manager, reached
 * through instance or getInstance(). init must be called first with a Context. Until then every
 * send method returns without logging, because isInitialized only checks whether the
 * FirebaseAnalytics handle is stored. Each send method builds a Bundle of string parameters from
 * its arguments or from the string values of the nested enums. It then logs the bundle under a
 * fixed event name and writes a debug line. Any Exception is caught and its stack trace printed,
 * so a logging failure does not reach the caller.
 */
package com.tellavio.socialfake.tikjoke.managers

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.tellavio.socialfake.tikjoke.utils.Logger

class FireBaseAnalyticsManager {
    /**
     * Stays null until init runs; every send method reads it through isInitialized before logging.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Event names and parameter keys as they appear in Firebase; changing a value renames the
     * event or key in the collected data.
     */
    private val EVENT_SHARE_APP = "event_share_app"
    private val EVENT_SHARE_SCREEN = "event_share_screen"
    private val EVENT_SUPPORT_VIDEO = "event_support_video"
    private val SPONSORED_INSTALLS = "sponsored_installs"
    private val EVENT_RATE = "event_rate"
    private val EVENT_FIRST_CONTACT = "event_first_contact"
    private val EVENT_NO_ADS_UPGRADE = "event_no_ads_upgrade"
    private val EVENT_PRO_UPGRADE = "event_pro_upgrade"
    private val EVENT_FOLLOW = "event_follow"
    private val PLATFORM = "platform"
    private val SCREEN = "screen"
    private val ACTION = "action"
    private val APP_NAME = "app_name"
    private val CONTACT = "contact"
    private val FEATURE_TYPE = "feature_type"
    private val EVENT_FEATURE_MEDIA_PICKER = "event_feature_media_picker"

    /**
     * Locks on this manager; calling it again replaces the stored handle with the one returned for
     * the new context.
     */
    @Synchronized
    fun init(context: Context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    fun sendAppShareAnalytics(platform: SharePlatform) {
        try {
            // Without init the event is dropped silently rather than throwing.
            if (!isInitialized()) {
                return
            }
            val bundle = Bundle()
            bundle.putString(PLATFORM, platform.platform)
            mFirebaseAnalytics!!.logEvent(EVENT_SHARE_APP, bundle)
            Logger.d("sendAppShareAnalytics() called with: platform = [$platform]")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendScreenShareAnalytics(screen: String, platform: SharePlatform) {
        try {
            if (!isInitialized()) {
                return
            }
            val bundle = Bundle()
            bundle.putString(PLATFORM, platform.platform)
            // TextUtils.isEmpty treats null or "" as empty, so screen "" is sent as screen=N/A;
            // the debug line applies the same substitution.
            bundle.putString(SCREEN, if (!TextUtils.isEmpty(screen)) screen else "N/A")
            mFirebaseAnalytics!!.logEvent(EVENT_SHARE_SCREEN, bundle)
            Logger.d("sendScreenShareAnalytics() called with: screen = [${if (TextUtils.isEmpty(screen)) "N/A" else screen}], platform = [$platform]")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendSupportVideoAnalytics(screen: String, action: Action) {
        try {
            if (!isInitialized()) {
                return
            }
            val bundle = Bundle()
            // Unlike sendScreenShareAnalytics, the screen is sent exactly as given, so an empty
            // string stays empty.
            bundle.putString(SCREEN, screen)
            bundle.putString(ACTION, action.action)
            mFirebaseAnalytics!!.logEvent(EVENT_SUPPORT_VIDEO, bundle)
            Logger.d("sendSupportVideoAnalytics() called with: screen = [$screen], action = [$action]")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendNoAdsUpgradeAnalytics(action: Action) {
        try {
            if (!isInitialized()) {
                return
            }
            val bundle = Bundle()
            bundle.putString(ACTION, action.action)
            mFirebaseAnalytics!!.logEvent(EVENT_NO_ADS_UPGRADE, bundle)
            Logger.d("sendNoAdsUpgradeAnalytics() called with: action = [$action]")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendProUpgradeAnalytics(action: Action) {
        try {
            if (!isInitialized()) {
                return
            }
            val bundle = Bundle()
            bundle.putString(ACTION, action.action)
            mFirebaseAnalytics!!.logEvent(EVENT_PRO_UPGRADE, bundle)
            Logger.d("sendProUpgradeAnalytics() called with: action = [$action]")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendFollowOnSocialMediaAnalytics(socialMediaPlatform: SocialMediaPlatform) {
        try {
            if (!isInitialized()) {
                return
            }
            val bundle = Bundle()
            // Reuses the platform key from the share events, filled with the social media string,
            // e.g. TIKTOK sends platform=tiktok.
            bundle.putString(PLATFORM, socialMediaPlatform.socialMedia)
            mFirebaseAnalytics!!.logEvent(EVENT_FOLLOW, bundle)
            Logger.d("sendFollowOnSocialMediaAnalytics() called with: socialMediaPlatform = [$socialMediaPlatform]")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendRateAnalytics(screen: String) {
        try {
            if (!isInitialized()) {
                return
            }
            val bundle = Bundle()
            bundle.putString(SCREEN, screen)
            mFirebaseAnalytics!!.logEvent(EVENT_RATE, bundle)
            Logger.d("sendRateAnalytics() called with: screen = [$screen]")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendCreateFirstContactAnalytics(isGroup: Boolean) {
        try {
            if (!isInitialized()) {
                return
            }
            val bundle = Bundle()
            // true sends contact=group, false sends contact=contact.
            bundle.putString(CONTACT, if (isGroup) "group" else "contact")
            mFirebaseAnalytics!!.logEvent(EVENT_FIRST_CONTACT, bundle)
            Logger.d("sendCreateFirstContactAnalytics() called with: isGroup = [$isGroup]")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendSponsoredInstallsAnalytics(appName: String, action: Action) {
        try {
            if (!isInitialized()) {
                return
            }
            val bundle = Bundle()
            bundle.putString(APP_NAME, appName)
            bundle.putString(ACTION, action.action)
            // Logged as sponsored_installs, without the event_ prefix the other event names carry,
            // with both app_name and action set.
            mFirebaseAnalytics!!.logEvent(SPONSORED_INSTALLS, bundle)
            Logger.d("sendSponsoredInstallsAnalytics() called with: app name = [$appName], action = [$action]")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendMediaPickerAnalytics(isAdvanced: Boolean) {
        try {
            if (!isInitialized()) {
                return
            }
            val bundle = Bundle()
            // true sends feature_type=advanced, false sends feature_type=basic.
            bundle.putString(FEATURE_TYPE, if (isAdvanced) "advanced" else "basic")
            mFirebaseAnalytics!!.logEvent(EVENT_FEATURE_MEDIA_PICKER, bundle)
            Logger.d("sendMediaPickerAnalytics() called with: isAdvanced = [$isAdvanced]")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Nothing here sets the handle back to null, so once init has run this stays true.
     */
    private fun isInitialized(): Boolean {
        return mFirebaseAnalytics != null
    }

    /**
     * sendScreenShareAnalytics takes a plain String rather than this type, so a caller passes the
     * screen property.
     */
    enum class ShareScreen constructor(val screen: String) {
        CONTACTS("contacts"),
        CONVERSATION("conversation"),
        CALL_LOG("call_log"),
        STATUS("status");

    }

    /**
     * Only the platform string is logged; the debug line prints the enum name, e.g. SHARE_INTENT
     * is logged as share_intent.
     */
    enum class SharePlatform constructor(val platform: String) {
        WHATSAPP("whatsapp"),
        GMAIL("gmail"),
        HANGOUTS("hangouts"),
        FACEBOOK("facebook"),
        SHARE_INTENT("share_intent");

    }

    /**
     * Shared by several events; only the action string is sent, e.g. PURCHASED becomes
     * action=purchased.
     */
    enum class Action constructor(val action: String) {
        CLICK("click"),
        VIEW("view"),
        PURCHASED("purchased"),
        INSTALLED("installed");

    }

    enum class SocialMediaPlatform constructor(val socialMedia: String) {
        TWITTER("twitter"),
        FACEBOOK("facebook"),
        INSTAGRAM("instagram"),
        TIKTOK("tiktok");
    }

    companion object {
        /**
         * Volatile so a thread that skips the lock still sees the instance once another thread has
         * assigned it.
         */
        @Volatile
        private var INSTANCE: FireBaseAnalyticsManager? = null
        /**
         * Renames the Java getter to instance(), which keeps it from clashing with the
         * getInstance() function declared below.
         */
        @get:JvmName("instance")
        val instance: FireBaseAnalyticsManager
            get() {
                // double-checked locking on the companion
                if (INSTANCE == null) {
                    // The repeated null check inside the lock stops two threads that both saw null
                    // from each building a manager; the outer check avoids locking once one
                    // exists.
                    synchronized(this) {
                        if (INSTANCE == null) {
                            INSTANCE = buildFireBaseAnalyticsManager()
                        }
                    }
                }
                return INSTANCE!!
            }

        // Callers use the accessor form.
        fun getInstance() = instance

        /**
         * The new manager has no analytics handle yet; init must still be called on it before
         * events are logged.
         */
        private fun buildFireBaseAnalyticsManager(): FireBaseAnalyticsManager {
            return FireBaseAnalyticsManager()
        }
    }
}
