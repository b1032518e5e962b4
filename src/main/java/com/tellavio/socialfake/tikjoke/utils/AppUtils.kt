package com.tellavio.socialfake.tikjoke.utils

import android.content.Context
import android.content.Intent
import com.tellavio.socialfake.tikjoke.R

object AppUtils {

    fun openAppInPlayStore(context: Context?, packageName: String) =
        com.tellavio.library.playads.utils.Utility.openAppInPlayStore(context, packageName)

    fun rateThisApp(context: Context) = openAppInPlayStore(context, context.packageName)

    /** Offers the app's store link through the system share sheet. */
    fun shareThisApp(context: Context?) {
        context ?: return
        try {
            context.startActivity(Intent.createChooser(getShareIntent(context), context.getString(R.string.share)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Shares the store link straight to one app; falls back to the share sheet when it is missing. */
    fun shareWith(context: Context, packageName: String) {
        try {
            context.startActivity(getShareIntent(context).setPackage(packageName))
        } catch (e: Exception) {
            shareThisApp(context)
        }
    }

    private fun getShareIntent(context: Context) = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
        .putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=${context.packageName}")
}
