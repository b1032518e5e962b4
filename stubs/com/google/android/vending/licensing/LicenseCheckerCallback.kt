// Stand-in for Google Play licensing's result callback (see LicenseChecker.kt beside it).
package com.google.android.vending.licensing

interface LicenseCheckerCallback {
    fun allow(policyReason: Int)
    fun dontAllow(policyReason: Int)
    fun applicationError(errorCode: Int)
}
