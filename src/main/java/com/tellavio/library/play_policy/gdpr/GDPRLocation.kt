package com.tellavio.library.play_policy.gdpr

enum class GDPRLocation { UNDEFINED, IN_EAA_OR_UNKNOWN, NOT_IN_EAA }
