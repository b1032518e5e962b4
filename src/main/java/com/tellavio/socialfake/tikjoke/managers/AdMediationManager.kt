/*
 * init hands a context to PlayAd; initFromActivity sets up IronSourceAdManager.instance with the
 * activity, then loads an interstitial ad.
 */
package com.tellavio.socialfake.tikjoke.managers

import android.content.Context
import com.tellavio.library.playads.PlayAd
import com.tellavio.socialfake.tikjoke.AdActivity

object AdMediationManager {

    fun init(context: Context) {
        PlayAd.init(context)
    }

    fun initFromActivity(activity: AdActivity) {
        IronSourceAdManager.instance.setup(activity)
        IronSourceAdManager.instance.loadInterstitialAd(activity)
    }
}
