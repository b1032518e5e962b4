/*
 * Runs a one-time sequence of policy dialogs (disclaimer, terms, GDPR or non-GDPR consent) and
 * stores the outcome in PlayPolicyPrefs. A caller first runs init and the with* builder calls to
 * fill playDialogOptions. It then calls checkNeedToShowPolicyDialogs, which works out the device's
 * EAA location when no consent is stored and signals readiness through a one-shot listener.
 * showDialogs then drives showPendingDialogs, which shows the first unfinished dialog; each button
 * press arrives in onButtonPressed with that dialog's alert id, records the result and re-enters
 * showPendingDialogs until every step is done or a required dialog is declined. Consent state is
 * cached in mCachedConsent and written through to preferences on every change.
 */
package com.tellavio.library.play_policy

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.tellavio.library.play_policy.gdpr.GDPRConsent
import com.tellavio.library.play_policy.gdpr.GDPRConsentState
import com.tellavio.library.play_policy.gdpr.GDPRLocation
import com.tellavio.library.play_policy.gdpr.GDPRLocationCheckMode
import com.tellavio.library.play_policy.gdpr.GDPRUtils
import com.tellavio.library.play_policy.ui.BaseDialogFragment
import com.tellavio.library.play_policy.ui.GdprDialog
import com.tellavio.library.play_policy.ui.TermsDialog
import java.util.Locale

/**
 * As a singleton object its options, cached consent and listeners are shared across the whole
 * process, and it passes itself as the button listener to every dialog it creates.
 */
object PlayPolicy : BaseDialogFragment.ButtonPressListener {

    /**
     * withService replaces the contents of this list rather than adding to them.
     */
    var serviceList: ArrayList<PlayPolicyConstant.ThirdPartyServices> = arrayListOf()

    /**
     * Alert ids are handed to each dialog and come back in onButtonPressed to tell which dialog a
     * button belongs to; they only need to be distinct from each other.
     */
    private const val ALERT_DISCLAIMER: Int = 0x64
    private const val ALERT_PRIVACY: Int = 0x65
    private const val ALERT_TERMS: Int = 0x66
    private const val ALERT_FORCED_GDPR: Int = 0x67
    private const val ALERT_GDPR: Int = 0x68
    private const val ALERT_NON_GDPR: Int = 0x69
    private const val ALERT_CCPA: Int = 0x6A

    var policyListener: PolicyListener? = null
    /**
     * Created by init; every with* call and every dialog reads it, so calling any of them before
     * init throws UninitializedPropertyAccessException.
     */
    lateinit var playDialogOptions: PlayDialogOptions

    private val gdprCheckMode: GDPRLocationCheckMode = GDPRLocationCheckMode.DEFAULT

    /**
     * In-memory copy of the saved all-accepted flag. Only getAllPoliciesAcceptedPrefs and
     * setAllPoliciesAcceptedPrefs update it, so it stays false until checkNeedToShowPolicyDialogs
     * runs or a flow finishes.
     */
    private var allPoliciesAccepted: Boolean = false

    /**
     * Loaded lazily from preferences by getConsentState and replaced by every setConsent call.
     */
    private var mCachedConsent: GDPRConsentState? = null

    /**
     * Language code used to localize dialog text; updateLocale sets it, and an empty value makes
     * getResourcesLocaleContext keep the caller's context.
     */
    private var currentLocale: String = "en"

    /**
     * Starts a fresh PlayDialogOptions, so options set by earlier with* calls are lost if init
     * runs again, and it preloads the consent cache. Each policy type passed switches its dialog
     * on; types not passed keep the option defaults, and a repeated type just sets the same flag
     * again.
     */
    fun init(context: Context, vararg policyType: PlayPolicyConstant.PolicyType): PlayPolicy {
        PlayPolicyPrefs.init(context)
        playDialogOptions = PlayDialogOptions()
        getConsentState()
        for (policy in policyType) {
            when (policy) {
                PlayPolicyConstant.PolicyType.DISCLAIMER -> playDialogOptions.showDisclaimer = true
                PlayPolicyConstant.PolicyType.PRIVACY -> playDialogOptions.showPrivacyPolicy = true
                PlayPolicyConstant.PolicyType.TERMS -> playDialogOptions.showTermsAndConditions =
                    true
                PlayPolicyConstant.PolicyType.GDPR -> playDialogOptions.showGDPR = true
                PlayPolicyConstant.PolicyType.CCPA -> playDialogOptions.showCCPA = true
            }
        }
        return this
    }

    /**
     * Each call replaces the list with the given services; with no arguments it empties the list.
     */
    fun withService(vararg service: PlayPolicyConstant.ThirdPartyServices): PlayPolicy {
        serviceList.clear()
        service.forEach {
            serviceList.add(it)
        }
        return this
    }

    fun withDisclaimerText(disclaimer: String): PlayPolicy {
        playDialogOptions.disclaimerText = disclaimer
        return this
    }

    fun withPrivacyPolicy(privacyPolicy: String, privacyPolicyURL: String): PlayPolicy {
        playDialogOptions.policyText = privacyPolicy
        playDialogOptions.policyURL = privacyPolicyURL
        return this
    }

    fun withTerms(termsAndConditions: String, termsURL: String): PlayPolicy {
        playDialogOptions.termsText = termsAndConditions
        playDialogOptions.termsURL = termsURL
        return this
    }

    fun withPaidVersion(paidVersionPackageName: String): PlayPolicy {
        playDialogOptions.paidVersionPackageName = paidVersionPackageName
        return this
    }

    fun withAds(hasAds: Boolean): PlayPolicy {
        playDialogOptions.hasAds = hasAds
        return this
    }

    fun withAnalytics(hasAnalytics: Boolean): PlayPolicy {
        playDialogOptions.hasAnalytics = hasAnalytics
        return this
    }

    fun withGDPRText(gdprText: String, nonGdprText: String): PlayPolicy {
        playDialogOptions.gdprText = gdprText
        playDialogOptions.nonGdprText = nonGdprText
        return this
    }

    fun withGDPRRevokeAlert(gdprRevokeAlert: String): PlayPolicy {
        playDialogOptions.gdprRevokeAlert = gdprRevokeAlert
        return this
    }

    /**
     * Adds to enabledLocales, so repeated calls accumulate and duplicates are kept; updateLocale
     * matches the device language against this list.
     */
    fun withLocales(vararg locale: PlayPolicyConstant.SupportedLocal): PlayPolicy {
        locale.forEach {
            playDialogOptions.enabledLocales.add(it)
        }
        return this
    }

    /*
    * forceGDPR
    * All countries will see the forced GDPR alert dialog
    * */
    fun withForcedGdpr(): PlayPolicy {
        playDialogOptions.forcedGDPR = true
        return this
    }

    /**
     * Decides whether the GDPR dialogs get the non-consent text from getNonConsentText; false
     * gives them an empty string.
     */
    fun withAllowNoConsent(allowNoConsent: Boolean): PlayPolicy {
        playDialogOptions.allowNoConsent = allowNoConsent
        return this
    }

    /**
     * Throws a RuntimeException on every call instead of returning this.
     */
    fun withDebugModeAsInEAA(): PlayPolicy {
        throw RuntimeException("Play Policy \\\"Debug mode\\\" enabled!!!")
    }

    /**
     * When true, the text built by getGdprText gains the revoke clause.
     */
    fun withCanRevoke(canRevoke: Boolean): PlayPolicy {
        playDialogOptions.canRevoke = canRevoke
        return this
    }

    fun interface OnShowPolicyDialogListener {
        fun onReadyToShowPolicyDialog()
    }

    /**
     * Must run after init. It returns at once through the listener when the saved all-accepted
     * flag is set. Otherwise, when consent is UNKNOWN or NO_CONSENT and no location is stored, it
     * determines and saves a location first. Every path ends by calling the listener once,
     * synchronously.
     */
    fun checkNeedToShowPolicyDialogs(c: Context, listener: OnShowPolicyDialogListener) {
        updateLocale()
        // The localized context is used only by the location checks below.
        val context = getResourcesLocaleContext(c)
        showPolicyListener = listener

        val cachedConsentState = getConsentState()
        // This call also refreshes the in-memory allPoliciesAccepted flag that showPendingDialogs
        // reads later.
        if (getAllPoliciesAcceptedPrefs()) {
            onReadyToShowPolicyDialog()
            return
        }

        val consent = cachedConsentState.consent
        val needShowGDPR = (consent == GDPRConsent.UNKNOWN
                || consent == GDPRConsent.NO_CONSENT)

        /* Show policy dialog if needed */
        // retrieve location
        if (needShowGDPR) {
            // A stored location is reused, so detection runs only while no location has been
            // saved.
            if (cachedConsentState.location == GDPRLocation.UNDEFINED) {
                if (playDialogOptions.isDebugMode || playDialogOptions.isForcedGDPR) {
                    // if debug mode is on or forceGDPR is set, force GDPR for everyone
                    setConsent(context, true)
                } else {
                    // Each check saves an UNKNOWN consent at the location it found and returns
                    // whether that location is IN_EAA_OR_UNKNOWN, so a later check overwrites a
                    // not-in-EAA result. Example: if the first check says not in the EAA and the
                    // second says in it, IN_EAA_OR_UNKNOWN is saved and the loop stops; if every
                    // check says not in the EAA, the last NOT_IN_EAA stays.
                    for (checkMode in GDPRLocationCheckMode.DEFAULT_WITH_FALLBACKS) {
                        val check: Boolean = when (checkMode) {
                            GDPRLocationCheckMode.LOCALE -> {
                                setConsent(context, GDPRUtils.isRequestInEAAOrUnknownViaLocaleCheck())
                            }
                            GDPRLocationCheckMode.TELEPHONY_MANAGER -> {
                                setConsent(context, GDPRUtils.isRequestInEAAOrUnknownViaTelephonyManagerCheck(context))
                            }
                            GDPRLocationCheckMode.TIMEZONE -> {
                                setConsent(context, GDPRUtils.isRequestInEAAOrUnknownViaTimezoneCheck())
                            }
                        }

                        // stop at the first check that places the device in the EAA or an unknown location
                        if (check) {
                            break
                        }
                    }
                }
            }
            // Both branches notify the listener; the choice only decides whether location
            // detection ran first.
            onReadyToShowPolicyDialog()
        } else {
            onReadyToShowPolicyDialog()
        }
    }

    /**
     * Uses the device language if it matches an enabled locale, otherwise English
     */
    private fun updateLocale() {
        // find current device language
        try {
            // Example: a device language "de" is kept when an enabled locale code contains "de";
            // if none matches, it falls back to "en".
            currentLocale = Locale.getDefault().language
            // An empty locale list accepts any device language.
            var found = playDialogOptions.enabledLocales.isEmpty()
            if (!found) {
                playDialogOptions.enabledLocales.forEach {
                    // This is a case-insensitive substring match, so a locale code only has to
                    // contain the language code.
                    if (it.code.contains(currentLocale, true)) {
                        found = true
                    }
                }
            }
            // if locale not found, set to English
            if (!found) {
                currentLocale = "en"
            }
        } catch (e: Exception) {
            // An empty value tells getResourcesLocaleContext to use the caller's context
            // unchanged.
            currentLocale = ""
        }
    }

    /**
     * Returns a context whose resources resolve in currentLocale, built from a copy of the
     * caller's configuration so that configuration is not changed. On an empty locale or any
     * exception, the original context is returned.
     */
    fun getResourcesLocaleContext(context: Context): Context {
        try {
            return if (currentLocale.isEmpty()) context else {
                val newLocale = Locale(currentLocale)
                val configuration = Configuration(context.resources.configuration)
                configuration.setLocale(newLocale)
                context.createConfigurationContext(configuration)
            }
        } catch (e: Exception) {}
        return context
    }

    /**
     * This is the entry point for showing dialogs. resetAcceptedStatus runs only here, not when
     * the sequence re-enters showPendingDialogs after each button press.
     */
    fun showDialogs(activity: AppCompatActivity, listener: PolicyListener? = null) {
        playDialogOptions.resetAcceptedStatus()
        showPendingDialogs(activity, listener)
    }

    /**
     * Shows at most one dialog per call, picking the first step not yet done; button presses call
     * back into this method, so the sequence moves forward one dialog per press. When every step
     * is done it saves the all-accepted flag and notifies the listener.
     */
    private fun showPendingDialogs(activity: AppCompatActivity, listener: PolicyListener? = null) {
        // The given listener replaces any earlier one, including with null, and receives the final
        // onPolicyComplete.
        policyListener = listener
        // This in-memory flag is only true after checkNeedToShowPolicyDialogs read a saved true or
        // an earlier run finished below.
        if (allPoliciesAccepted) {
            policyComplete()
        } else if (!playDialogOptions.isDisclaimerShown) {
            showDisclaimerDialog(activity)
        } else if (!playDialogOptions.isPrivacyPolicyShown) {
            // no separate privacy policy dialog is shown: the other dialogs link to the policy
            playDialogOptions.privacyPolicyAccepted = true
            showPendingDialogs(activity, listener)
        } else if (!playDialogOptions.isTermsShown) {
            showTermsDialog(activity)
        } else if (!playDialogOptions.isGDPRShown) {
            if (playDialogOptions.isForcedGDPR) {
                showGDPRDialogForced(activity)
            } else {
                // Reads the location saved by checkNeedToShowPolicyDialogs; an undefined location
                // also leads to the full GDPR dialog.
                if (getConsentState().location == GDPRLocation.NOT_IN_EAA) {
                    // not in the EAA, show the non-GDPR dialog
                    showNonGDPRDialog(activity)
                } else {
                    // in the EAA or unknown location, show full GDPR
                    showGDPRDialog(activity)
                }
            }
        } else {
            // Saving this lets checkNeedToShowPolicyDialogs skip the whole flow on later launches.
            setAllPoliciesAcceptedPrefs(true)
            policyComplete()
        }
    }

    /**
     * The disclaimer dialog has no link text, and it cannot be cancelled, so the user must press a
     * button to move the sequence on.
     */
    fun showDisclaimerDialog(activity: AppCompatActivity) {
        val context = getResourcesLocaleContext(activity)
        TermsDialog.newInstance(
            ALERT_DISCLAIMER,
            context.getString(R.string.pp_disclaimer_title),
            playDialogOptions.disclaimerText,
            null,
            this
        ).run {
            positiveText = context.getString(R.string.pp_yes_i_agree)
            negativeText = context.getString(R.string.pp_no_thank_you)
            isCancelable = false
            show(activity.supportFragmentManager, "TermsDialog")
        }
    }

    /**
     * The terms dialog adds the terms-only link line from getTermsLinkText and uses the same
     * fragment tag as the disclaimer dialog.
     */
    fun showTermsDialog(activity: AppCompatActivity) {
        val context = getResourcesLocaleContext(activity)
        TermsDialog.newInstance(
            ALERT_TERMS,
            context.getString(R.string.pp_terms_title),
            playDialogOptions.termsText,
            getTermsLinkText(context),
            this
        ).run {
            positiveText = context.getString(R.string.pp_yes_i_agree)
            negativeText = context.getString(R.string.pp_no_thank_you)
            isCancelable = false
            show(activity.supportFragmentManager, "TermsDialog")
        }
    }

    /**
     * Content is the same as in showGDPRDialog; only the alert id differs, which makes
     * onButtonPressed save NO_CONSENT rather than NON_PERSONAL_CONSENT_ONLY on decline.
     * getGdprText also leaves out the age clause while forced GDPR is on.
     */
    fun showGDPRDialogForced(activity: AppCompatActivity) {
        val context = getResourcesLocaleContext(activity)
        GdprDialog.newInstance(
            ALERT_FORCED_GDPR,
            context.getString(R.string.pp_gdpr_consent_title),
            getGDPRHeaderText(context),
            getGdprText(context),
            getNonConsentText(context),
            getTermsAndPrivacyLinksText(context),
            this
        ).run {
            setPositiveText(context.getString(R.string.pp_yes_i_agree))
            setNegativeText(context.getString(R.string.pp_no_thank_you))
            // The neutral button appears only when a paid package name is set, the same check
            // onButtonPressed makes before opening the store.
            if (playDialogOptions.paidVersionPackageName.isNotEmpty()) {
                setNeutralText(context.getString(R.string.pp_get_paid_pro_version))
            }
            isCancelable = false
            show(activity.supportFragmentManager, "GdprDialog")
        }
    }

    fun showGDPRDialog(activity: AppCompatActivity) {
        val context = getResourcesLocaleContext(activity)
        GdprDialog.newInstance(
            ALERT_GDPR,
            context.getString(R.string.pp_gdpr_consent_title),
            getGDPRHeaderText(context),
            getGdprText(context),
            getNonConsentText(context),
            getTermsAndPrivacyLinksText(context),
            this
        ).run {
            setPositiveText(context.getString(R.string.pp_yes_i_agree))
            setNegativeText(context.getString(R.string.pp_no_thank_you))
            if (playDialogOptions.paidVersionPackageName.isNotEmpty()) {
                setNeutralText(context.getString(R.string.pp_get_paid_pro_version))
            }
            isCancelable = false
            show(activity.supportFragmentManager, "GdprDialog")
        }
    }

    /**
     * Shown outside the EAA with the terms title and the non-GDPR body; accepting saves
     * AUTOMATIC_PERSONAL_CONSENT and declining saves NO_CONSENT, both at NOT_IN_EAA.
     */
    fun showNonGDPRDialog(activity: AppCompatActivity) {
        val context = getResourcesLocaleContext(activity)
        GdprDialog.newInstance(
            ALERT_NON_GDPR,
            context.getString(R.string.pp_terms_title),
            getGDPRHeaderText(context),
            getNonGdprText(context),
            getNonConsentText(context),
            getTermsAndPrivacyLinksText(context),
            this
        ).run {
            setPositiveText(context.getString(R.string.pp_yes_i_agree))
            setNegativeText(context.getString(R.string.pp_no_thank_you))
            if (playDialogOptions.paidVersionPackageName.isNotEmpty()) {
                setNeutralText(context.getString(R.string.pp_get_paid_pro_version))
            }
            isCancelable = false
            show(activity.supportFragmentManager, "GdprDialog")
        }
    }

    /**
     * A non-empty custom gdprText is used as is; otherwise the text is built from clauses.
     * Example: ads on, analytics off, not forced, revoke allowed gives the dear-user line, a
     * space, the ads clause, a blank line, can-we-use, a blank line, the agree clause with #age
     * set to 16, a blank line and the revoke clause.
     */
    private fun getGdprText(context: Context): String {
        return if (TextUtils.isEmpty(playDialogOptions.gdprText)) {
            val text = StringBuilder()
            text.append(context.getString(R.string.pp_terms_clause_dear_user))
            text.append(" ")
            if (playDialogOptions.hasAds) {
                text.append(context.getString(R.string.pp_terms_clause_1_ads2))
                text.append("\n\n")
            }
            if (playDialogOptions.hasAnalytics) {
                text.append(context.getString(R.string.pp_terms_clause_1_analytics))
                text.append("\n\n")
            }
            text.append(context.getString(R.string.pp_terms_clause_2_can_we_use))
            if (!playDialogOptions.isForcedGDPR) {
                text.append("\n\n")
                text.append(
                    context.getString(R.string.pp_terms_clause_3_agree_ads)
                        .replace("#age", "16", false)
                )
            }
            if (playDialogOptions.canRevoke) {
                text.append("\n\n")
                text.append(context.getString(R.string.pp_terms_clause_4_can_revoke))
            }
            text.toString()
        } else playDialogOptions.gdprText
    }

    /**
     * Works like getGdprText but uses the non-GDPR ads clause and never adds the age or revoke
     * clauses.
     */
    private fun getNonGdprText(context: Context): String {
        return if (TextUtils.isEmpty(playDialogOptions.nonGdprText)) {
            val text = StringBuilder()
            text.append(context.getString(R.string.pp_terms_clause_dear_user))
            text.append(" ")
            if (playDialogOptions.hasAds) {
                text.append(context.getString(R.string.pp_terms_clause_1_ads_non_gdpr))
                text.append("\n\n")
            }
            if (playDialogOptions.hasAnalytics) {
                text.append(context.getString(R.string.pp_terms_clause_1_analytics))
                text.append("\n\n")
            }
            text.append(context.getString(R.string.pp_terms_clause_2_can_we_use))
            text.toString()
        } else playDialogOptions.nonGdprText
    }

    /**
     * The privacy header is always included; the ads sentence is added after a space only when
     * hasAds is set.
     */
    private fun getGDPRHeaderText(context: Context): String {
        // add header text
        val text = StringBuilder()
        text.append(context.getString(R.string.pp_terms_clause_0_we_care_about_privacy))
        if (playDialogOptions.hasAds) {
            text.append(" ").append(context.getString(R.string.pp_terms_clause_0_we_care_about_privacy_ads))
        }
        return text.toString()
    }

    private fun getNonConsentText(context: Context): String {
        return if (playDialogOptions.allowNoConsent) {
            context.getString(R.string.pp_i_understand_i_will_still_see_ads)
        } else ""
    }

    /**
     * The first pass puts the link strings in place of #1 and #2. The second pass then swaps
     * #policy_link and #terms_link for the configured URLs, including any such tokens the inserted
     * link strings brought in.
     */
    private fun getTermsAndPrivacyLinksText(context: Context): String {
        val termsLinkText = context.getString(R.string.pp_by_agreeing)
            .replace("#1", context.getString(R.string.pp_privacy_policy_link), false)
            .replace("#2", context.getString(R.string.pp_terms_link), false)
        return termsLinkText
            .replace("#policy_link", playDialogOptions.policyURL, false)
            .replace("#terms_link", playDialogOptions.termsURL, false)
    }

    /**
     * Same two-pass substitution as getTermsAndPrivacyLinksText, limited to the terms link and
     * URL.
     */
    private fun getTermsLinkText(context: Context): String {
        return context.getString(R.string.pp_by_agreeing_terms_only)
            .replace("#1", context.getString(R.string.pp_terms_link), false)
            .replace("#terms_link", playDialogOptions.termsURL, false)
    }

    /**
     * Clears the stored consent and the saved all-accepted flag, so the next
     * checkNeedToShowPolicyDialogs no longer returns early. The per-run accepted flags stay as
     * they are until showDialogs resets them.
     */
    fun revoke() {
        resetConsent()
        setAllPoliciesAcceptedPrefs(false)
    }

    /* ========== Listener ========== */

    override fun onButtonPressed(activity: AppCompatActivity?, alertId: Int, buttonId: Int) {
        // Every dialog created here reports back through this method. YES and CANCEL record the
        // result for the dialog's alert id and then resume the sequence; NEUTRAL only opens the
        // store page; any other button id ends the flow.
        when (buttonId) {
            // positive button
            BaseDialogFragment.ALERT_ACTION_YES -> {
                when (alertId) {
                    ALERT_DISCLAIMER -> playDialogOptions.disclaimerAccepted = true
                    ALERT_PRIVACY -> playDialogOptions.privacyPolicyAccepted = true
                    ALERT_TERMS -> playDialogOptions.termsAccepted = true
                    ALERT_FORCED_GDPR -> {
                        setConsent(GDPRConsentState(activity, GDPRConsent.PERSONAL_CONSENT, GDPRLocation.IN_EAA_OR_UNKNOWN))
                        playDialogOptions.gdprAccepted = true
                    }
                    ALERT_GDPR -> {
                        setConsent(GDPRConsentState(activity, GDPRConsent.PERSONAL_CONSENT, GDPRLocation.IN_EAA_OR_UNKNOWN))
                        playDialogOptions.gdprAccepted = true
                    }
                    ALERT_NON_GDPR -> {
                        setConsent(GDPRConsentState(activity, GDPRConsent.AUTOMATIC_PERSONAL_CONSENT, GDPRLocation.NOT_IN_EAA))
                        playDialogOptions.gdprAccepted = true
                    }
                    ALERT_CCPA -> playDialogOptions.ccpaAccepted = true
                    else -> {
                    }
                }
                // With a null activity the result is still recorded, but no next dialog appears
                // and the listener is not notified.
                if (activity != null) {
                    showPendingDialogs(activity, policyListener)
                }
            }
            // negative button
            BaseDialogFragment.ALERT_ACTION_CANCEL -> {
                when (alertId) {
                    ALERT_DISCLAIMER,
                    ALERT_PRIVACY,
                    ALERT_TERMS -> {
                        // Declining ends the flow unaccepted; the declined dialog is not shown again.
                        policyComplete()
                        return
                    }
                    // Declining a consent dialog still sets gdprAccepted, so the sequence moves
                    // past it with the refusal stored as the consent value.
                    ALERT_FORCED_GDPR -> {
                        setConsent(GDPRConsentState(activity, GDPRConsent.NO_CONSENT, GDPRLocation.IN_EAA_OR_UNKNOWN))
                        playDialogOptions.gdprAccepted = true
                    }
                    ALERT_GDPR -> {
                        setConsent(GDPRConsentState(activity, GDPRConsent.NON_PERSONAL_CONSENT_ONLY, GDPRLocation.IN_EAA_OR_UNKNOWN))
                        playDialogOptions.gdprAccepted = true
                    }
                    ALERT_NON_GDPR -> {
                        setConsent(GDPRConsentState(activity, GDPRConsent.NO_CONSENT, GDPRLocation.NOT_IN_EAA))
                        playDialogOptions.gdprAccepted = true
                    }
                    else -> {
                    }
                }
                if (activity != null) {
                    showPendingDialogs(activity, policyListener)
                }
            }
            // neutral button
            BaseDialogFragment.ALERT_ACTION_NEUTRAL -> {
                // No state changes here and the sequence is not resumed.
                when (alertId) {
                    ALERT_FORCED_GDPR,
                    ALERT_GDPR,
                    ALERT_NON_GDPR -> if (playDialogOptions.paidVersionPackageName.isNotEmpty()) {
                        PlayPolicyUtils.openAppInPlayStore(
                            activity,
                            playDialogOptions.paidVersionPackageName
                        )
                    }
                    else -> {
                    }
                }
            }
            else -> {
                policyComplete()
            }
        }
    }

    /**
     * The listener fires once and is then dropped, so a later completion notifies nobody until
     * showDialogs registers another one.
     */
    private fun policyComplete() {
        policyListener?.onPolicyComplete()
        policyListener = null
    }

    var showPolicyListener: OnShowPolicyDialogListener? = null

    /**
     * Fires once like policyComplete, so each checkNeedToShowPolicyDialogs call needs its own
     * listener.
     */
    private fun onReadyToShowPolicyDialog() {
        showPolicyListener?.onReadyToShowPolicyDialog()
        showPolicyListener = null
    }

    private fun getAllPoliciesAcceptedPrefs(): Boolean {
        allPoliciesAccepted = PlayPolicyPrefs.getAllPoliciesAcceptedPrefs()
        return allPoliciesAccepted
    }

    private fun setAllPoliciesAcceptedPrefs(accepted: Boolean) {
        allPoliciesAccepted = accepted
        PlayPolicyPrefs.saveAllPoliciesAcceptedPrefs(accepted)
    }

    /* ========== Interface ========== */

    interface PolicyListener {
        fun onPolicyComplete()
    }

    /* ========== Utilities ========== */

    fun isPolicyAccepted(policy: PlayPolicyConstant.PolicyType): Boolean {
        // Reads only the in-memory flags of the current run, not preferences, so after init they
        // hold whatever PlayDialogOptions starts with until dialogs are answered.
        return when (policy) {
            PlayPolicyConstant.PolicyType.DISCLAIMER -> playDialogOptions.disclaimerAccepted
            PlayPolicyConstant.PolicyType.PRIVACY -> playDialogOptions.privacyPolicyAccepted
            PlayPolicyConstant.PolicyType.TERMS -> playDialogOptions.termsAccepted
            PlayPolicyConstant.PolicyType.GDPR -> playDialogOptions.gdprAccepted
            PlayPolicyConstant.PolicyType.CCPA -> playDialogOptions.ccpaAccepted
        }
    }

    /**
     * Reads the cache only, without loading preferences, and returns UNKNOWN until getConsentState
     * or setConsent has filled it.
     */
    fun getGDPRConsent(): GDPRConsent {
        return mCachedConsent?.consent ?: GDPRConsent.UNKNOWN
    }

    /**
     * Loads from preferences on first use; if that load yields null, a default GDPRConsentState is
     * returned without being cached, so the next call tries preferences again.
     */
    fun getConsentState(): GDPRConsentState {
        if (mCachedConsent == null) {
            mCachedConsent = PlayPolicyPrefs.getConsentState()
        }
        return mCachedConsent ?: GDPRConsentState()
    }

    // Stores an unknown consent at the location given by the check; returns true if in the EAA or unknown
    fun setConsent(context: Context, inEAAOrUnknown: Boolean): Boolean {
        // Consent is reset to UNKNOWN, so a location check replaces any earlier consent value
        // along with the location.
        val newLocation =
            if (inEAAOrUnknown) GDPRLocation.IN_EAA_OR_UNKNOWN else GDPRLocation.NOT_IN_EAA
        setConsent(GDPRConsentState(context, GDPRConsent.UNKNOWN, newLocation))
        return newLocation == GDPRLocation.IN_EAA_OR_UNKNOWN
    }

    /**
     * The cache is updated before saving, so it holds the new state even when the save returns
     * false; that result is passed back to the caller.
     */
    fun setConsent(newConsentState: GDPRConsentState): Boolean {
        mCachedConsent = newConsentState
        return PlayPolicyPrefs.saveConsentState(newConsentState)
    }

    private fun resetConsent() {
        setConsent(GDPRConsentState())
    }

    fun launchPrivacyAndSecurityActivity(
        activity: AppCompatActivity,
        activityResultLauncher: ActivityResultLauncher<Intent>
    ) {
        // The caller's launcher is passed through, so the caller registers how any result is
        // handled.
        PlayPolicyUtils.launchPrivacyAndSecurityActivity(activity, activityResultLauncher)
    }
}
