/*
 * Runs the policy dialog chain end to end on a bare AppCompatActivity. PlayPolicy is configured,
 * its check runs, and the check's callback shows the dialogs. The tests then answer each dialog by
 * button id after confirming its title. Answers are read back through PlayPolicy and
 * PlayPolicyPrefs, and a count of onPolicyComplete calls shows the chain finished exactly once per
 * run. Region is steered through the SIM country, and in the US case also through the default time
 * zone and locale, which tearDown restores.
 */
package com.tellavio.library.play_policy

import android.app.Application
import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.tellavio.library.play_policy.PlayPolicyConstant.PolicyType
import com.tellavio.library.play_policy.gdpr.GDPRConsent
import com.tellavio.library.play_policy.gdpr.GDPRLocation
import com.tellavio.library.play_policy.ui.GdprDialog
import com.tellavio.library.play_policy.ui.TermsDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayPolicyTest {
    private lateinit var activity: AppCompatActivity
    /**
     * Each onPolicyComplete call adds one, so every finished run should raise this by exactly one.
     */
    private var completed = 0
    private val listener = object : PlayPolicy.PolicyListener {
        override fun onPolicyComplete() { completed++ }
    }
    /**
     * The process defaults are captured when the test instance is created, so tearDown can put
     * back whatever a test changed.
     */
    private val timeZone = TimeZone.getDefault()
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // PlayPolicy is a process-wide object: start each test from a fresh consent.
        PlayPolicyPrefs.init(activity)
        PlayPolicy.revoke()
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(timeZone)
        Locale.setDefault(locale)
    }

    private fun simCountry(country: String) {
        // The EEA tests switch between "de" and "us" through the SIM country reported by the
        // telephony shadow.
        shadowOf(activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso(country)
    }

    /** Sets the policy up as a caller does and starts the chain once the check is ready. */
    private fun run(vararg types: PolicyType) {
        PlayPolicy.init(activity, *types)
            .withDisclaimerText("disclaimer body")
            .withTerms("terms body", "https://example.org/terms")
            .withPrivacyPolicy("policy body", "https://example.org/policy")
            .withPaidVersion("com.example.pro")
            .withAds(true)
        // Dialogs are shown only inside the check's callback. idle lets posted work run before the
        // test looks for them.
        PlayPolicy.checkNeedToShowPolicyDialogs(activity) { PlayPolicy.showDialogs(activity, listener) }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the most recently added DialogFragment, or null when none is attached.
     */
    private fun shown(): DialogFragment? = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()

    private fun press(buttonId: Int, title: String) {
        val dialog = shown()!!
        // Checking the title first ensures the button pressed belongs to the dialog expected at
        // this point in the chain.
        assertEquals(title, dialog.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        dialog.requireView().findViewById<TextView>(buttonId).performClick()
        idle()
    }

    @Test
    fun chainShowsDialogsInOrderStoresAnswersAndSecondRunShowsNothing() {
        simCountry("de")
        run(PolicyType.DISCLAIMER, PolicyType.PRIVACY, PolicyType.TERMS, PolicyType.GDPR)
        // Disclaimer and terms both use TermsDialog, and only GDPR uses GdprDialog. Three dialogs
        // appear for four types, yet PRIVACY also ends up accepted.
        assertTrue(shown() is TermsDialog)
        press(R.id.tvPositive, activity.getString(R.string.pp_disclaimer_title))
        press(R.id.tvPositive, activity.getString(R.string.pp_terms_title))
        assertTrue(shown() is GdprDialog)
        press(R.id.tvPositive, activity.getString(R.string.pp_gdpr_consent_title))

        assertEquals(1, completed)
        assertNull(shown())
        assertTrue(PolicyType.values().filter { it != PolicyType.CCPA }.all { PlayPolicy.isPolicyAccepted(it) })
        val stored = PlayPolicyPrefs.getConsentState()!!
        // With a German SIM the location is IN_EAA_OR_UNKNOWN, and the positive button stores
        // PERSONAL_CONSENT.
        assertEquals(GDPRConsent.PERSONAL_CONSENT, stored.consent)
        assertEquals(GDPRLocation.IN_EAA_OR_UNKNOWN, stored.location)

        // With the answers stored, the second run shows no dialog yet still reports completion,
        // which takes the count to 2.
        run(PolicyType.DISCLAIMER, PolicyType.PRIVACY, PolicyType.TERMS, PolicyType.GDPR)
        assertNull(shown())
        assertEquals(2, completed)
    }

    @Test
    fun outsideTheEeaTheNonGdprDialogStoresTheRefusal() {
        simCountry("us")
        // The SIM, the time zone and the locale are all set to US values, and with them the stored
        // location is NOT_IN_EAA.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        Locale.setDefault(Locale.US)
        run(PolicyType.GDPR)
        assertEquals(GDPRLocation.NOT_IN_EAA, PlayPolicy.getConsentState().location)
        // Outside the EEA the dialog shown carries the terms title. Its negative button stores
        // NO_CONSENT and still completes the chain.
        press(R.id.tvNegative, activity.getString(R.string.pp_terms_title))
        assertEquals(GDPRConsent.NO_CONSENT, PlayPolicyPrefs.getConsentState()!!.consent)
        assertEquals(1, completed)
    }

    @Test
    fun decliningTheTermsCompletesWithoutAcceptanceAndShowsNoMoreDialogs() {
        run(PolicyType.TERMS, PolicyType.GDPR)
        // Declining the terms ends the chain at once: completion is reported once, terms stay
        // unaccepted, the all-accepted flag is false, and no GDPR dialog follows.
        press(R.id.tvNegative, activity.getString(R.string.pp_terms_title))
        assertEquals(1, completed)
        assertFalse(PlayPolicy.isPolicyAccepted(PolicyType.TERMS))
        assertFalse(PlayPolicyPrefs.getAllPoliciesAcceptedPrefs())
        assertNull(shown())
    }

    @Test
    fun theNeutralButtonOpensThePaidVersionAndKeepsTheDialog() {
        simCountry("de")
        run(PolicyType.GDPR)
        // The neutral button opens a link ending in the package passed to withPaidVersion. The
        // consent dialog stays up and completion is not reported.
        press(R.id.tvNeutral, activity.getString(R.string.pp_gdpr_consent_title))
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("com.example.pro"))
        assertTrue(shown() is GdprDialog)
        assertEquals(0, completed)
    }

    @Test
    fun localeContextLeavesTheLiveConfigurationAlone() {
        PlayPolicy.init(activity)
        Locale.setDefault(Locale.GERMAN)
        // The check runs with an empty callback after the default locale has been switched to
        // German.
        PlayPolicy.checkNeedToShowPolicyDialogs(activity) {}
        val localized = PlayPolicy.getResourcesLocaleContext(activity)
        assertEquals("de", localized.resources.configuration.locales[0].language)
        // The localized context reports German while the activity's own resources stay English, so
        // the live configuration is not changed.
        assertEquals("en", activity.resources.configuration.locales[0].language)
    }

    @Test
    fun ccpaAgreementIsRecorded() {
        PlayPolicy.init(activity, PolicyType.CCPA)
        // onButtonPressed is called directly with no activity. The 201 matches the positive-button
        // code reported in the dialog tests, and this call alone records CCPA as accepted.
        PlayPolicy.onButtonPressed(null, 0x6A, 201)
        assertTrue(PlayPolicy.isPolicyAccepted(PolicyType.CCPA))
    }
}
