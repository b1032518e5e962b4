/*
 * Answers the two device questions the banners need. It checks whether a package is installed,
 * which is used to filter the banner list. It opens a package's store listing when a banner is
 * tapped, trying the market scheme first and the web page if that throws.
 */
package com.tellavio.library.playads.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils

object Utility {
    fun openAppInPlayStore(context: Context?, packageName: String) {
        // A null context, and likewise an empty package name below, returns without doing
        // anything.
        context ?: return
        try {
            if (TextUtils.isEmpty(packageName)) {
                return
            }
            val marketUri = Uri.parse("market://details?id=$packageName")
            val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
            // NEW_DOCUMENT with MULTIPLE_TASK opens the store page in a new task each time, and
            // NO_HISTORY drops it from the stack once the user leaves it.
            marketIntent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            try {
                context.startActivity(marketIntent)
            } catch (e: Exception) {
                // No store app to handle the market link, fall back to the web page
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName"))
                    // NEW_TASK lets startActivity work even when the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
        } catch (e: Exception) {
            // Every exception is printed and swallowed, so the caller never learns whether the
            // store opened.
            e.printStackTrace()
        }
    }

    fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            // getPackageInfo throws for an unknown package, and any exception here is treated as
            // not installed.
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: Exception) {
            false
        }
    }
}
