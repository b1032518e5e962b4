/*
 * Gives every screen that extends it a banner ad and an optional interstitial on resume. Setting a
 * layout by resource id looks up the ad views in that layout and asks the banner to load and then
 * show. Both calls are null-safe, so a layout without a playBanner view gets no banner.
 */
package com.tellavio.socialfake.tikjoke

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tellavio.library.playads.views.PlayBanner

open class AdActivity : BaseActivity() {

    //Ad Views
    private var adBorder: View? = null
    private var playBanner: PlayBanner? = null
    private var bannerAdContainer: ConstraintLayout? = null


    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        adBorder = findViewById(R.id.adDivider)
        bannerAdContainer = findViewById(R.id.clAdContainer)
        playBanner = findViewById(R.id.playBanner)

        loadBannerAd()
        showBanner()

    }

    private fun loadBannerAd() {
        playBanner?.loadBanner()

    }

    private fun showBanner() {
        playBanner?.showBanner()
    }


    /** An interstitial is shown each time the screen resumes. Set as a property or by the setter. */
    var showAdsOnResume = false
        /**
         * The setter is renamed on the JVM because its default name would clash with the explicit
         * setShowAdsOnResume below.
         */
        @JvmName("showAdsOnResumeProperty") set

    fun setShowAdsOnResume(show: Boolean) {
        showAdsOnResume = show
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        com.tellavio.socialfake.tikjoke.managers.AdMediationManager.initFromActivity(this)
    }

    override fun onResume() {
        super.onResume()
        if (showAdsOnResume) {
            com.tellavio.socialfake.tikjoke.managers.IronSourceAdManager.instance.showInterstitialAd(this)
        }
    }
}
