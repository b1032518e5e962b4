package com.tellavio.socialfake.tikjoke.utils

import com.tellavio.socialfake.tikjoke.managers.IronSourceAdManager

/**
 * Collects what the ad networks report. A network that finished initialising or showing an ad is
 * asked to load the next interstitial.
 */
object AdHelper {
    enum class AdType { IRONSOURCE }

    /** Networks that have an interstitial ready to show. */
    val loaded = mutableSetOf<AdType>()

    fun onAdInitializedCallback(success: Boolean, adType: AdType) {
        if (success) loadInterstitial(adType)
    }

    fun onAdLoadCallback(success: Boolean, adType: AdType) {
        if (success) loaded += adType else loaded -= adType
    }

    fun onAdCompleteCallBack(success: Boolean, adType: AdType) {
        loaded -= adType
        loadInterstitial(adType)
    }

    private fun loadInterstitial(adType: AdType) {
        when (adType) {
            AdType.IRONSOURCE -> IronSourceAdManager.instance.loadInterstitialAd()
        }
    }
}
