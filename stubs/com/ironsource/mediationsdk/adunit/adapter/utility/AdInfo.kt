// Stand-in for the IronSource SDK's ad description (see stubs/com/ironsource/mediationsdk/IronSource.kt).
package com.ironsource.mediationsdk.adunit.adapter.utility

data class AdInfo(val adUnit: String?)
