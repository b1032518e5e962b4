package com.tellavio.library.play_policy.gdpr

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale
import java.util.TimeZone

/**
 * Each check answers true when the device looks like it is in the EEA (with the UK and
 * Switzerland), or when it cannot tell.
 */
object GDPRUtils {
    private val EEA_COUNTRIES = setOf(
        "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt",
        "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "is", "li", "no", "gb", "ch"
    )

    private fun inEEAOrUnknown(country: String?) =
        country.isNullOrEmpty() || EEA_COUNTRIES.contains(country.lowercase(Locale.ROOT))

    fun isRequestInEAAOrUnknownViaLocaleCheck() = inEEAOrUnknown(Locale.getDefault().country)

    fun isRequestInEAAOrUnknownViaTelephonyManagerCheck(context: Context): Boolean = try {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        inEEAOrUnknown(telephony.simCountryIso.ifEmpty { telephony.networkCountryIso })
    } catch (e: Exception) {
        true
    }

    fun isRequestInEAAOrUnknownViaTimezoneCheck(): Boolean {
        val id = TimeZone.getDefault().id
        return id.startsWith("Europe/") || !id.contains('/')
    }
}
