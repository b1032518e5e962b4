/*
 * Shows the app's info screen: share and rate actions, cards promoting other apps, and a version
 * label. onCreate inflates the layout and then initUI, and initUI must run after setContentView
 * because it reaches the views through the synthetic layout properties. Every clickable view sends
 * its clicks to this activity's onClick, which picks a branch by view id. Each branch hands the
 * action to AppUtils and then logs a matching event through the shared FireBaseAnalyticsManager
 * instance.
 */
package com.tellavio.socialfake.tikjoke

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import com.tellavio.socialfake.tikjoke.managers.FireBaseAnalyticsManager
import com.tellavio.socialfake.tikjoke.utils.AppUtils

import kotlinx.android.synthetic.main.activity_info.*

class InfoActivity : AdActivity(), View.OnClickListener {

    //-------------------------------------------------------------------------
    // Override Functions
    //-------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        initUI()
    }

    //-------------------------------------------------------------------------
    // Custom Functions
    //-------------------------------------------------------------------------
    private fun initUI() {
        // The activity is the single listener, so a view that gets a listener here needs a
        // matching id branch in onClick to do anything.
        tvWhatsappShare.setOnClickListener(this)
        tvShare.setOnClickListener(this)
        tvRate.setOnClickListener(this)
        ivRate.setOnClickListener(this)

        //Sponsored Apps
        cvCaveCruise.setOnClickListener(this)
        cvWhatsMock.setOnClickListener(this)
        cvFunsta.setOnClickListener(this)
        cvInstaDownloader.setOnClickListener(this)

        // The label is a fixed literal, so it reads "version 1.0.2" whatever the build's own
        // version is.
        tvVersion.text = "version " + "1.0.2"
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, and a null id or any id not listed matches no branch, so
        // the click is ignored.
        when (view?.id) {
            R.id.tvWhatsappShare -> {
                AppUtils.shareWith(this, "com.whatsapp")
                FireBaseAnalyticsManager.getInstance().sendAppShareAnalytics(FireBaseAnalyticsManager.SharePlatform.WHATSAPP)
            }
            R.id.tvShare -> {
                AppUtils.shareThisApp(this)
                FireBaseAnalyticsManager.getInstance().sendAppShareAnalytics(FireBaseAnalyticsManager.SharePlatform.SHARE_INTENT)
            }
            // The text and the icon share one branch, and the rate event is tagged with the
            // class's simple name, "InfoActivity".
            R.id.tvRate, R.id.ivRate -> {
                AppUtils.rateThisApp(this)
                FireBaseAnalyticsManager.getInstance().sendRateAnalytics(InfoActivity::class.java.simpleName)
            }
            // Each sponsored card opens the store page for a fixed package name and logs a click
            // under that app's display name from string resources.
            R.id.cvCaveCruise -> {
                AppUtils.openAppInPlayStore(this, "com.gladiapp.caveescape")
                FireBaseAnalyticsManager.getInstance().sendSponsoredInstallsAnalytics(getString(R.string.app_cave_cruise), FireBaseAnalyticsManager.Action.CLICK)
            }
            R.id.cvWhatsMock -> {
                AppUtils.openAppInPlayStore(this, "com.applylabs.whatsmock.free")
                FireBaseAnalyticsManager.getInstance().sendSponsoredInstallsAnalytics(getString(R.string.app_whatsmock), FireBaseAnalyticsManager.Action.CLICK)
            }
            R.id.cvFunsta -> {
                AppUtils.openAppInPlayStore(this, "com.tellavio.instafake.funsta")
                FireBaseAnalyticsManager.getInstance().sendSponsoredInstallsAnalytics(getString(R.string.app_funsta), FireBaseAnalyticsManager.Action.CLICK)
            }
            R.id.cvInstaDownloader -> {
                AppUtils.openAppInPlayStore(this, "com.tellavio.utility.instadownloader")
                FireBaseAnalyticsManager.getInstance().sendSponsoredInstallsAnalytics(getString(R.string.app_insta_downloader), FireBaseAnalyticsManager.Action.CLICK)
            }

        }
    }
}
