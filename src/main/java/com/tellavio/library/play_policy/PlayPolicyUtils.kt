package com.tellavio.library.play_policy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.tellavio.library.play_policy.ui.PlayPrivacyActivity
import com.tellavio.library.playads.utils.Utility

object PlayPolicyUtils {
    fun openAppInPlayStore(context: Context?, packageName: String) = Utility.openAppInPlayStore(context, packageName)

    /** Does nothing for an empty URL or when no app can open it. */
    fun openUrlInBrowser(activity: Activity, url: String) {
        if (url.isEmpty()) return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun launchPrivacyAndSecurityActivity(activity: AppCompatActivity, launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(Intent(activity, PlayPrivacyActivity::class.java))
    }
}
