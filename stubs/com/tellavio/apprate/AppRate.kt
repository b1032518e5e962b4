// Stand-in for the maker's rate-prompt library com.tellavio.apprate (not served): only the members
// the app calls. It counts app opens and install days, asks for a rating when both thresholds and
// the remind interval are reached (or when forced) and opens the store page.
package com.tellavio.apprate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

object AppRate {
    private const val DAY = 24 * 60 * 60 * 1000L
    private const val OPENS = "opens"
    private const val INSTALL_DATE = "install_date"
    private const val REMIND_DATE = "remind_date"
    private const val DONE = "done"

    private var appOpen = 10
    private var installDays = 10
    private var remindInterval = 1
    private var prefs: SharedPreferences? = null

    fun init(): AppRate = this

    /** Counts one app open; the first call stores the install date. */
    fun with(activity: Activity): AppRate? {
        val p = activity.getSharedPreferences("app_rate", Context.MODE_PRIVATE)
        prefs = p
        val edit = p.edit().putInt(OPENS, p.getInt(OPENS, 0) + 1)
        if (!p.contains(INSTALL_DATE)) edit.putLong(INSTALL_DATE, System.currentTimeMillis())
        edit.apply()
        return this
    }

    fun setAppOpen(count: Int): AppRate? = apply { appOpen = count }

    fun setInstallDays(days: Int): AppRate? = apply { installDays = days }

    fun setRemindInterval(days: Int): AppRate = apply { remindInterval = days }

    fun showDialogIfMeetsCondition(activity: Activity) {
        val p = prefs ?: return
        val now = System.currentTimeMillis()
        if (!p.getBoolean(DONE, false) && p.getInt(OPENS, 0) >= appOpen &&
            now - p.getLong(INSTALL_DATE, now) >= installDays * DAY &&
            now - p.getLong(REMIND_DATE, 0) >= remindInterval * DAY
        ) showDialog(activity, null)
    }

    /** Shows the dialog whatever the counts; [listener] gets the button pressed (DialogInterface.BUTTON_*). */
    fun showDialogForced(activity: AppCompatActivity, dialogId: Int, listener: ((Int) -> Unit)?) =
        showDialog(activity, listener)

    private fun showDialog(activity: Activity, listener: ((Int) -> Unit)?) {
        val p = activity.getSharedPreferences("app_rate", Context.MODE_PRIVATE)
        AlertDialog.Builder(activity)
            .setTitle("Rate this app")
            .setMessage("If you enjoy using this app, would you mind taking a moment to rate it?")
            .setPositiveButton("Rate now") { _, which ->
                p.edit().putBoolean(DONE, true).apply()
                openStorePage(activity)
                listener?.invoke(which)
            }
            .setNeutralButton("Later") { _, which ->
                p.edit().putLong(REMIND_DATE, System.currentTimeMillis()).apply()
                listener?.invoke(which)
            }
            .setNegativeButton("No, thanks") { _, which ->
                p.edit().putBoolean(DONE, true).apply()
                listener?.invoke(which)
            }
            .show()
    }

    private fun openStorePage(activity: Activity) {
        val id = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }
}
