/*
 * Maps four button ids to a platform and the string resource of its page link. A click on one of
 * them logs the platform and then tries to open the link. Every click, Cancel included, dismisses.
 */
package com.tellavio.socialfake.tikjoke.dialogs

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.managers.FireBaseAnalyticsManager
import com.tellavio.socialfake.tikjoke.managers.FireBaseAnalyticsManager.SocialMediaPlatform

/**
 * Asks the user to follow the app on social media. A platform opens its page and is logged;
 * Cancel only closes.
 */
class FollowUsDialog : BaseDialogFragment(R.layout.dialog_follow_us), View.OnClickListener {

    /**
     * The key is the view id; the value pairs the analytics platform with the string resource
     * holding its link.
     */
    private val platforms = mapOf(
        R.id.tvTwitter to (SocialMediaPlatform.TWITTER to R.string.follow_us_twitter_url),
        R.id.tvFacebook to (SocialMediaPlatform.FACEBOOK to R.string.follow_us_facebook_url),
        R.id.tvInstagram to (SocialMediaPlatform.INSTAGRAM to R.string.follow_us_instagram_url),
        R.id.tvTiktok to (SocialMediaPlatform.TIKTOK to R.string.follow_us_tiktok_url)
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (platforms.keys + R.id.tvCancel).forEach { view.findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View) {
        platforms[v.id]?.let { (platform, url) ->
            FireBaseAnalyticsManager.instance.sendFollowOnSocialMediaAnalytics(platform)
            // Opening the link can throw, for example when no app handles it; the error is printed
            // and the dialog still dismisses.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(url))))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        dismiss()
    }

    companion object {
        fun newInstance(alertId: Int) = FollowUsDialog().apply {
            setAlertId(alertId)
            setFullScreen(false)
        }
    }
}
