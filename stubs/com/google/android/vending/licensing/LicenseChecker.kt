// Stand-in for Google Play licensing's checker (licence server, not served here): it always refuses.
package com.google.android.vending.licensing

class LicenseChecker {
    fun checkAccess(callback: LicenseCheckerCallback) {
        callback.dontAllow(Policy.NOT_LICENSED)
    }
}
