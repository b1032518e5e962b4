package com.tellavio.library.play_policy

object PlayPolicyConstant {
    enum class PolicyType { DISCLAIMER, PRIVACY, TERMS, GDPR, CCPA }

    enum class ThirdPartyServices { IRONSOURCE, FIREBASE_ANALYTICS }

    /** Languages the policy texts may be shown in; the texts ship in English. */
    enum class SupportedLocal(val code: String) { ENGLISH("en") }
}
