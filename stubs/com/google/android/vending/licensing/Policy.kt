// Stand-in for Google Play licensing's refusal reasons (see LicenseChecker.kt beside it).
package com.google.android.vending.licensing

object Policy {
    const val NOT_LICENSED = 1
    const val RETRY = 2
}
