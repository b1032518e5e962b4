package com.tellavio.library.play_policy.gdpr

import android.content.Context

/** The context is taken where the answer is given; the state holds only consent and location. */
class GDPRConsentState(context: Context?, val consent: GDPRConsent, val location: GDPRLocation) {
    constructor() : this(null, GDPRConsent.UNKNOWN, GDPRLocation.UNDEFINED)
}
