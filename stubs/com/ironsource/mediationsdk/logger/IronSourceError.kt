// Stand-in for the IronSource SDK's error (see stubs/com/ironsource/mediationsdk/IronSource.kt).
package com.ironsource.mediationsdk.logger

data class IronSourceError(val errorCode: Int, val errorMessage: String)
