package com.tellavio.library.play_policy

/**
 * What PlayPolicy shows and what was answered. A step counts as shown when it is not wanted or
 * was already answered.
 */
class PlayDialogOptions {
    var showDisclaimer = false
    var showPrivacyPolicy = false
    var showTermsAndConditions = false
    var showGDPR = false
    var showCCPA = false
    var hasAds = false
    var hasAnalytics = false
    var forcedGDPR = false
    var allowNoConsent = false
    var canRevoke = false

    var disclaimerAccepted = false
    var privacyPolicyAccepted = false
    var termsAccepted = false
    var gdprAccepted = false
    var ccpaAccepted = false

    var disclaimerText = ""
    var policyText = ""
    var policyURL = ""
    var termsText = ""
    var termsURL = ""
    var paidVersionPackageName = ""
    var gdprText = ""
    var nonGdprText = ""
    var gdprRevokeAlert: String? = null
    var enabledLocales: MutableList<PlayPolicyConstant.SupportedLocal> = mutableListOf()

    val isDebugMode = false
    val isForcedGDPR get() = forcedGDPR
    val isDisclaimerShown get() = !showDisclaimer || disclaimerAccepted
    val isPrivacyPolicyShown get() = !showPrivacyPolicy || privacyPolicyAccepted
    val isTermsShown get() = !showTermsAndConditions || termsAccepted
    val isGDPRShown get() = !showGDPR || gdprAccepted

    fun resetAcceptedStatus() {
        disclaimerAccepted = false
        privacyPolicyAccepted = false
        termsAccepted = false
        gdprAccepted = false
        ccpaAccepted = false
    }
}
