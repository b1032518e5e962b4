/*
 * Tests the privacy screen's two link buttons and its consent revoke. Each test starts the
 * activity, then stores GDPR personal consent and the all-accepted flag, so revoking has something
 * to undo. The revoke button opens an AlertDialog: confirming clears consent and closes the
 * screen, while cancelling leaves everything in place.
 */
package com.tellavio.library.play_policy.ui

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.tellavio.library.play_policy.PlayPolicy
import com.tellavio.library.play_policy.PlayPolicyConstant.PolicyType
import com.tellavio.library.play_policy.PlayPolicyPrefs
import com.tellavio.library.play_policy.R
import com.tellavio.library.play_policy.gdpr.GDPRConsent
import com.tellavio.library.play_policy.gdpr.GDPRConsentState
import com.tellavio.library.play_policy.gdpr.GDPRLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayPrivacyActivityTest {

    private fun start(): PlayPrivacyActivity {
        val activity = Robolectric.buildActivity(PlayPrivacyActivity::class.java).setup().get()
        // The terms and policy bodies are empty, because only the URLs are checked by the link
        // clicks.
        PlayPolicy.init(activity, PolicyType.GDPR).withTerms("", "https://example.org/terms").withPrivacyPolicy("", "https://example.org/policy")
        PlayPolicy.setConsent(GDPRConsentState(activity, GDPRConsent.PERSONAL_CONSENT, GDPRLocation.IN_EAA_OR_UNKNOWN))
        PlayPolicyPrefs.saveAllPoliciesAcceptedPrefs(true)
        return activity
    }

    private fun revokeDialog(activity: Activity): AlertDialog {
        activity.findViewById<TextView>(R.id.tvRevokeGDPR).performClick()
        // The AlertDialog opened by the click is taken from ShadowDialog as the latest dialog
        // shown.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun opensLinksAndRevokesConsentAfterConfirming() {
        val activity = start()
        // Each link click must start an ACTION_VIEW intent for exactly the URL given to
        // withPrivacyPolicy or withTerms.
        for ((id, url) in listOf(R.id.tvPrivacyPolicy to "https://example.org/policy", R.id.tvTerms to "https://example.org/terms")) {
            activity.findViewById<TextView>(id).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }

        // Confirming resets the stored consent to UNKNOWN, clears the all-accepted flag and
        // finishes the screen with RESULT_OK.
        revokeDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(GDPRConsent.UNKNOWN, PlayPolicyPrefs.getConsentState()!!.consent)
        assertFalse(PlayPolicyPrefs.getAllPoliciesAcceptedPrefs())
    }

    @Test
    fun cancellingTheRevokeKeepsConsent() {
        val activity = start()
        // Cancelling leaves the screen open and keeps both stored values as start() set them.
        revokeDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertEquals(GDPRConsent.PERSONAL_CONSENT, PlayPolicyPrefs.getConsentState()!!.consent)
        assertTrue(PlayPolicyPrefs.getAllPoliciesAcceptedPrefs())
    }
}
