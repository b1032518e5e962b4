package com.tellavio.socialfake.tikjoke

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tellavio.library.playads.views.PlayBanner

open class AdActivity : BaseActivity() {

    //Ad Views
    private var adBorder: View? = null
    private var playBanner: PlayBanner? = null
    private var bannerAdContainer: ConstraintLayout? = null


    /**
     * Views are looked up only after super inflates the layout. If the layout has no playBanner,
     * both banner calls do nothing.
     */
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


}
