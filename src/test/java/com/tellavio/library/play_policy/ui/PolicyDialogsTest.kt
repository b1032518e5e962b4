/*
 * Shows TermsDialog and GdprDialog directly, then checks the texts they display and the codes
 * their buttons report. One listener records every press as the activity, the alert id and the
 * button code. Each loop round builds a fresh dialog under the same tag, presses one button, and
 * checks whether the dialog is still attached afterwards.
 */
package com.tellavio.library.play_policy.ui

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.tellavio.library.play_policy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PolicyDialogsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val pressed = mutableListOf<Triple<AppCompatActivity?, Int, Int>>()
    /**
     * Records each press as (activity, alertId, buttonId), so the tests can compare the last entry
     * with the expected triple.
     */
    private val listener = BaseDialogFragment.ButtonPressListener { a, alertId, buttonId -> pressed += Triple(a, alertId, buttonId) }

    private fun show(dialog: DialogFragment): View {
        dialog.show(activity.supportFragmentManager, "dialog")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog.requireView()
    }

    private fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the text of a visible view, or null when the view is hidden, so hidden fields appear
     * as null in the expected lists.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    @Test
    fun termsDialogShowsItsTextsAndLinksAndReportsBothButtons() {
        // Positive reports 201 and negative reports 202, and either one removes the dialog.
        for ((button, expected) in listOf(R.id.tvPositive to 201, R.id.tvNegative to 202)) {
            val dialog = TermsDialog.newInstance(7, "Terms", "Body", "<a href=\"https://example.org\">Link</a>", listener)
                .apply { positiveText = "Yes"; negativeText = "No" }
            val view = show(dialog)
            // The link HTML is displayed as its anchor text only: "Link", without the markup.
            assertEquals(listOf("Terms", "Body", "Link", "Yes", "No"),
                listOf(R.id.tvTitle, R.id.tvMessage, R.id.tvLinks, R.id.tvPositive, R.id.tvNegative).map { text(view, it) })
            click(view, button)
            assertEquals(Triple(activity, 7, expected), pressed.last())
            assertNull(activity.supportFragmentManager.findFragmentByTag("dialog"))
        }
    }

    @Test
    fun gdprDialogShowsItsTextsAndReportsAllThreeButtons() {
        for ((button, expected) in listOf(R.id.tvNeutral to 203, R.id.tvPositive to 201, R.id.tvNegative to 202)) {
            // The empty fourth argument leaves the non-consent text blank.
            val dialog = GdprDialog.newInstance(8, "Consent", "Header", "Body", "", "<a href=\"https://example.org\">Policy</a>", listener)
                .apply { setPositiveText("Yes"); setNegativeText("No"); setNeutralText("Pro") }
            val view = show(dialog)
            // With the non-consent text empty, tvNonConsent is hidden and reads as null.
            assertEquals(listOf("Consent", "Header", "Body", null, "Policy", "Yes", "No", "Pro"),
                listOf(R.id.tvTitle, R.id.tvHeader, R.id.tvMessage, R.id.tvNonConsent, R.id.tvLinks, R.id.tvPositive, R.id.tvNegative, R.id.tvNeutral)
                    .map { text(view, it) })
            click(view, button)
            assertEquals(Triple(activity, 8, expected), pressed.last())
            // Neutral (203) keeps the dialog attached, so the test dismisses it by hand before the
            // next round reuses the tag.
            if (expected == 203) assertNotNull(activity.supportFragmentManager.findFragmentByTag("dialog")).also { dialog.dismiss() }
            else assertNull(activity.supportFragmentManager.findFragmentByTag("dialog"))
        }
    }
}
