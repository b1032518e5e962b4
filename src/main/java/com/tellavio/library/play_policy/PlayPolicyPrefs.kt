package com.tellavio.library.play_policy

import android.content.Context
import android.content.SharedPreferences
import com.tellavio.library.play_policy.gdpr.GDPRConsent
import com.tellavio.library.play_policy.gdpr.GDPRConsentState
import com.tellavio.library.play_policy.gdpr.GDPRLocation

/**
 * Stores whether every policy was accepted and the GDPR consent with its location.
 */
object PlayPolicyPrefs {
    private const val PREFS = "play_policy_prefs"
    private const val KEY_ALL_ACCEPTED = "ALL_POLICIES_ACCEPTED"
    private const val KEY_CONSENT = "GDPR_CONSENT"
    private const val KEY_LOCATION = "GDPR_LOCATION"

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    fun getAllPoliciesAcceptedPrefs() = prefs.getBoolean(KEY_ALL_ACCEPTED, false)

    fun saveAllPoliciesAcceptedPrefs(accepted: Boolean) {
        prefs.edit().putBoolean(KEY_ALL_ACCEPTED, accepted).apply()
    }

    /** Null until a consent state was saved. */
    fun getConsentState(): GDPRConsentState? {
        val consent = prefs.getString(KEY_CONSENT, null) ?: return null
        val location = prefs.getString(KEY_LOCATION, null) ?: return null
        return GDPRConsentState(null, GDPRConsent.valueOf(consent), GDPRLocation.valueOf(location))
    }

    fun saveConsentState(state: GDPRConsentState): Boolean =
        prefs.edit().putString(KEY_CONSENT, state.consent.name).putString(KEY_LOCATION, state.location.name).commit()
}
