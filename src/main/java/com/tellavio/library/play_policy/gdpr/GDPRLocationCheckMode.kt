package com.tellavio.library.play_policy.gdpr

enum class GDPRLocationCheckMode {
    LOCALE, TELEPHONY_MANAGER, TIMEZONE;

    companion object {
        val DEFAULT = TELEPHONY_MANAGER
        val DEFAULT_WITH_FALLBACKS = listOf(TELEPHONY_MANAGER, TIMEZONE, LOCALE)
    }
}
