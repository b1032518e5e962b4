// Stand-in for the IronSource mediation SDK (ad service, not served here): it initialises, reports an
// interstitial ready after each load, shows nothing and records every request in `requests`.
package com.ironsource.mediationsdk

import android.app.Activity
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener

object IronSource {
    enum class AD_UNIT { INTERSTITIAL, BANNER }

    val requests = mutableListOf<String>()
    private var initialized = false
    private var interstitialReady = false
    private var listener: LevelPlayInterstitialListener? = null

    fun setMetaData(key: String, value: String) { requests += "setMetaData $key=$value" }

    fun init(activity: Activity, appKey: String, vararg adUnits: AD_UNIT) {
        requests += "init $appKey ${adUnits.joinToString()}"
        initialized = true
    }

    fun setLevelPlayInterstitialListener(listener: LevelPlayInterstitialListener) { this.listener = listener }

    fun setConsent(consent: Boolean) { requests += "setConsent $consent" }

    fun isInterstitialReady() = interstitialReady

    fun loadInterstitial() {
        requests += "loadInterstitial"
        interstitialReady = initialized
        if (initialized) listener?.onAdReady(AdInfo(AD_UNIT.INTERSTITIAL.name))
        else listener?.onAdLoadFailed(IronSourceError(508, "init not called"))
    }

    fun showInterstitial() {
        requests += "showInterstitial"
        val info = AdInfo(AD_UNIT.INTERSTITIAL.name)
        if (interstitialReady) {
            interstitialReady = false
            listener?.onAdClosed(info)
        } else {
            listener?.onAdShowFailed(IronSourceError(509, "no ad ready"), info)
        }
    }

    fun isRewardedVideoAvailable() = false

    fun onResume(activity: Activity) { requests += "onResume" }

    fun onPause(activity: Activity) { requests += "onPause" }
}
