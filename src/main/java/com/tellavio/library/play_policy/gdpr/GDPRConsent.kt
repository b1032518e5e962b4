package com.tellavio.library.play_policy.gdpr

enum class GDPRConsent { UNKNOWN, NO_CONSENT, NON_PERSONAL_CONSENT_ONLY, PERSONAL_CONSENT, AUTOMATIC_PERSONAL_CONSENT }
