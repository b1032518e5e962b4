/*
 * Gives the default behaviour of an ad-network manager that subclasses override. Every load and
 * show method here returns false, and the loaded queries only report the two protected flags, so a
 * caller can hold any network's manager through this type. The Context and Activity versions of
 * setup, showInterstitialAd and showVideoAd are separate overrides, and a subclass that overrides
 * only one keeps the false default for the other.
 */
package com.tellavio.socialfake.tikjoke.managers

import android.app.Activity
import android.content.Context

open class BaseAdManager {

    /**
     * Set only by subclasses, and nothing in this class reads it.
     */
    protected var mIsInitialized = false
    protected var mInterstitialAdLoaded = false // Interstitial Ad Loaded
    protected var mVideoAdLoaded = false // Video Ad Loaded

    protected var mBannerId = "" // Id
    protected var mInterstitialId = ""
    protected var mRewardedId = ""

    open fun setup(context: Context) {}
    open fun loadInterstitialAd(context: Context): Boolean {
        return false
    }

    open fun loadRewardedVideoAd(context: Context): Boolean {
        return false
    }

    open fun isInterstitialLoaded(): Boolean {
        return mInterstitialAdLoaded
    }

    open fun isRewardedVideoLoaded(): Boolean {
        return mVideoAdLoaded
    }


    open fun showInterstitialAd(context: Context): Boolean {
        return false
    }

    open fun showVideoAd(context: Context, forceShow: Boolean): Boolean {
        return false
    }

    open fun onResume(activity: Activity) {}
    open fun onPause(activity: Activity) {}
    open fun onDestroy(activity: Activity) {}

    open fun setup(activity: Activity) {}

    open fun showInterstitialAd(activity: Activity): Boolean {
        return false
    }

    open fun showVideoAd(activity: Activity, forceShow: Boolean): Boolean {
        return false
    }

    open fun clear(context: Context) {}
}
