/*
 * Adapts the IronSource mediation SDK to BaseAdManager for interstitial ads through one shared
 * instance. setup(activity) must run first. It starts the SDK with the app key from resources for
 * interstitial and banner units, registers the listener, and reports initialization to AdHelper.
 * Loading, showing and readiness checks ask the SDK directly, while the listener's callbacks
 * update mInterstitialAdLoaded and pass load and completion results to AdHelper, but only for
 * interstitial ad units. The rewarded-video load and show return false, and the onResume and
 * onPause overrides pass the activity lifecycle to the SDK.
 */
package com.tellavio.socialfake.tikjoke.managers

import android.app.Activity
import android.content.Context
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSource.AD_UNIT
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.utils.AdHelper
import com.tellavio.socialfake.tikjoke.utils.AdHelper.AdType
import com.tellavio.socialfake.tikjoke.utils.Logger

class IronSourceAdManager : BaseAdManager() {

    companion object {
        @Volatile
        private var INSTANCE: IronSourceAdManager? = null

        val instance: IronSourceAdManager
            get() {
                if (INSTANCE == null) {
                    synchronized(this) {
                        if (INSTANCE == null) {
                            INSTANCE = buildIronSourceAdManager()
                        }
                    }
                }

                return INSTANCE!!
            }

        private fun buildIronSourceAdManager(): IronSourceAdManager {
            return IronSourceAdManager()
        }
    }

    /**
     * Only onAdReady, onAdShowFailed and onAdClosed notify AdHelper, and each does so only after
     * isInterstitial confirms the unit. The remaining callbacks just log.
     */
    private val levelPlayInterstitialListener = object : LevelPlayInterstitialListener {
        override fun onAdReady(adInfo: AdInfo?) {
            // Called when the ad is ready to be shown
            Logger.e("IronSourceManager onAdReady " + adInfo)
            if (isInterstitial(adInfo)) {
                mInterstitialAdLoaded = true
                AdHelper.onAdLoadCallback(true, AdType.IRONSOURCE)
            }
        }

        // No AdInfo arrives here, so there is no unit check. Only the flag changes, and AdHelper
        // gets no load result on failure.
        override fun onAdLoadFailed(error: IronSourceError?) {
            // Called when the ad fails to load
            Logger.e("IronSourceManager onAdLoadFailed " + error)
            mInterstitialAdLoaded = false
        }

        override fun onAdOpened(adInfo: AdInfo?) {
            // Called when the ad is displayed successfully
            Logger.e("IronSourceManager onAdOpened " + adInfo)
        }

        override fun onAdShowSucceeded(adInfo: AdInfo?) {
            // Called when the ad is shown successfully
            Logger.e("IronSourceManager onAdShowSucceeded " + adInfo)
        }

        override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {
            // Called when the ad fails to show
            Logger.e("IronSourceManager onAdShowFailed " + adInfo)
            if (isInterstitial(adInfo)) {
                AdHelper.onAdCompleteCallBack(false, AdType.IRONSOURCE)
            }
        }

        override fun onAdClicked(adInfo: AdInfo?) {
            // Called when the ad is clicked
            Logger.e("IronSourceManager onAdClicked " + adInfo)
        }

        // A closed interstitial is reported to AdHelper as a completed ad, while a show failure
        // reports completion as false.
        override fun onAdClosed(adInfo: AdInfo?) {
            Logger.e("IronSourceManager onAdClosed " + adInfo)
            if (isInterstitial(adInfo)) {
                AdHelper.onAdCompleteCallBack(true, AdHelper.AdType.IRONSOURCE)
            }
        }
    }

    /**
     * Compares the enum constant's name with the adUnit string, ignoring case. A null adInfo or a
     * null adUnit gives false.
     */
    private fun isInterstitial(adInfo: AdInfo?): Boolean {
        return AD_UNIT.INTERSTITIAL.name.equals(adInfo?. adUnit, ignoreCase = true)

    }

    /**
     * The listener is set after the SDK init call, and AdHelper is told initialization succeeded
     * as soon as that call returns, without waiting for any SDK callback. loadRewardedVideoAd here
     * only returns false.
     */
    override fun setup(activity: Activity) {
        IronSource.setMetaData("Vungle_coppa", "false")
        IronSource.init(activity, activity.getString(R.string.ironsource_app_key), AD_UNIT.INTERSTITIAL, AD_UNIT.BANNER)
        IronSource.setLevelPlayInterstitialListener(levelPlayInterstitialListener)
        IronSource.setConsent(true)
        loadRewardedVideoAd(activity)
        AdHelper.onAdInitializedCallback(true, AdType.IRONSOURCE)
    }

    /**
     * Returns true only when an interstitial is already ready. When it starts a load it returns
     * false, and the outcome arrives later through onAdReady or onAdLoadFailed. Any exception also
     * gives false.
     */
    fun loadInterstitialAd(): Boolean {
        try {
            if (!IronSource.isInterstitialReady()) {
                IronSource.loadInterstitial()
            } else {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * The context is ignored, and the SDK-level load is used.
     */
    override fun loadInterstitialAd(context: Context): Boolean {
        return loadInterstitialAd()
    }

    /**
     * Asks the SDK directly instead of reading mInterstitialAdLoaded.
     */
    override fun isInterstitialLoaded(): Boolean {
        return IronSource.isInterstitialReady()
    }

    /**
     * true means only that a show was requested. Whether it was displayed comes later through
     * onAdShowFailed or onAdClosed. When nothing is ready it returns false without starting a
     * load.
     */
    override fun showInterstitialAd(activity: Activity): Boolean {
        try {
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial()
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun loadRewardedVideoAd(context: Context): Boolean {
        return false
    }


    /**
     * Reports the SDK's own rewarded-video availability rather than the inherited flag.
     */
    override fun isRewardedVideoLoaded(): Boolean {
        return IronSource.isRewardedVideoAvailable()
    }

    override fun showVideoAd(activity: Activity, forceShow: Boolean): Boolean {
        return false
    }

    /**
     * Lets the SDK track the foreground activity, and onPause below does the same when the
     * activity pauses.
     */
    override fun onResume(activity: Activity) {
        IronSource.onResume(activity)
    }

    override fun onPause(activity: Activity) {
        IronSource.onPause(activity)
    }
}
