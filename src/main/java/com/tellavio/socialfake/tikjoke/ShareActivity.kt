/*
 * Shows a saved screenshot and lets the user send it to WhatsApp, a mail app or Hangouts, or
 * delete it. Callers start it through launchActivity, which puts the image path and a screen label
 * into the intent. onCreate reads both before initUI loads the file into the preview and wires the
 * four buttons to onClick. Each share button sends the file through the Uri from shareUri and,
 * when a screen label was passed, reports the chosen platform to analytics. Delete asks for
 * confirmation, removes the file and closes the screen.
 */
package com.tellavio.socialfake.tikjoke

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.dialogs.CustomAlertDialogBuilder
import com.tellavio.socialfake.tikjoke.managers.FireBaseAnalyticsManager
import com.tellavio.socialfake.tikjoke.utils.ImageHelper
import com.tellavio.socialfake.tikjoke.utils.Logger

import java.io.File

class ShareActivity : AdActivity(), View.OnClickListener {
    /**
     * Set only from the launching intent and used unchanged for the preview, the share Uri and
     * deletion.
     */
    private var imagePath: String? = null
    private var progress: View? = null

    /**
     * Analytics label. When it is null, the share buttons still work but no share event is sent.
     */
    private var screen: String? = null

    /**
     * Builds a new intent on every read, so a button can set a target package on its copy without
     * changing the intent another button gets.
     */
    private val shareIntent: Intent
        get() {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, shareUri)
            return intent
        }

    private val shareUri: Uri
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".provider", File(imagePath))
            } else {
                Uri.fromFile(File(imagePath))
            }
        }

    /**
     * The extras must be read before initUI, because initUI loads the image from imagePath.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        intent?.let {
            if (it.hasExtra(SHARE_IMAGE_PATH)) {
                imagePath = it.getStringExtra(SHARE_IMAGE_PATH)
            }
            if (intent.hasExtra(SHARE_SCREEN)) {
                screen = intent.getStringExtra(SHARE_SCREEN)
            }
        }
        initUI()
    }

    private fun initUI() {
        findViewById<ImageView>(R.id.btWhatsAppShare).setOnClickListener(this)
        findViewById<ImageView>(R.id.btMailShare).setOnClickListener(this)
        findViewById<ImageView>(R.id.btHangoutShare).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibDelete).setOnClickListener(this)
        // Both caches are skipped so that a file rewritten at the same path is shown as it is now,
        // not as an older cached copy.
        Glide.with(applicationContext)
                .load(File(imagePath))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions().skipMemoryCache(true))
                .into(findViewById<AppCompatImageView>(R.id.ivScreenShot))
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.btWhatsAppShare -> {
                try {
                    val shareIntent = shareIntent
                    shareIntent.setPackage("com.whatsapp")
                    // resolveActivity is null when the package is missing or cannot take an image
                    // share. Checking it first shows a toast instead of letting startActivity
                    // throw.
                    if (shareIntent.resolveActivity(packageManager) != null) {
                        startActivity(shareIntent)
                    } else {
                        Logger.displayToast(applicationContext, "WhatsApp " + getString(R.string.is_not_installed))
                    }
                    // The event is sent whether or not WhatsApp was found.
                    screen?.let {
                        FireBaseAnalyticsManager.getInstance().sendScreenShareAnalytics(it, FireBaseAnalyticsManager.SharePlatform.WHATSAPP)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.btMailShare -> {
                try {

                    // This intent is never started. It only probes which apps handle mailto:.
                    val intent =  Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:") // only email apps should handle this
                    }
                    val pm = packageManager
                    val matches = pm.queryIntentActivities(intent, 0)
                    // With no mail app found, the code falls back to a general chooser for the
                    // email MIME type, with the image attached.
                    if (matches.size == 0) {
                        val emailIntent = Intent(Intent.ACTION_SEND)
                        emailIntent.type = "vnd.android.cursor.dir/email"
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "TikJoke App")
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "")
                        emailIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
                        startActivity(Intent.createChooser(emailIntent, "Send email..."))
                    } else {
                        // Builds one explicit ACTION_SEND intent per mail app, each aimed at that
                        // app's activity by component and carrying the attachment.
                        val intents = ArrayList<Intent>()
                        for (info in matches) {
                            val mailAppIntent = Intent()
                            mailAppIntent.action = Intent.ACTION_SEND
                            mailAppIntent.component = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
                            mailAppIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                            mailAppIntent.putExtra(Intent.EXTRA_TEXT, "")
                            mailAppIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
                            intents.add(mailAppIntent)
                        }
                        // The chooser wraps an empty Intent, so only the EXTRA_INITIAL_INTENTS
                        // entries are offered. For example, two mail apps found gives a chooser
                        // listing just those two.
                        val chooser = Intent.createChooser(Intent(), "Select")
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray<Parcelable>() )
                        startActivity(chooser)
                    }
                    // GMAIL is reported for every mail route, including the fallback chooser.
                    screen?.let {
                        FireBaseAnalyticsManager.getInstance().sendScreenShareAnalytics(it, FireBaseAnalyticsManager.SharePlatform.GMAIL)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.btHangoutShare -> {
                try {
                    val shareIntent = shareIntent
                    // Same flow as WhatsApp, aimed at the Hangouts package.
                    shareIntent.`package` = "com.google.android.talk"
                    if (shareIntent.resolveActivity(packageManager) != null) {
                        startActivity(shareIntent)
                    } else {
                        Logger.displayToast(applicationContext, "Hangouts " + getString(R.string.is_not_installed))
                    }
                    screen?.let {
                        FireBaseAnalyticsManager.getInstance().sendScreenShareAnalytics(it, FireBaseAnalyticsManager.SharePlatform.HANGOUTS)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.ibDelete -> {
                try{
                    // Does nothing when no path was passed in.
                    imagePath?.let {
                        // The file is deleted only from the positive button. The activity then
                        // finishes, since the preview no longer has a file behind it.
                        CustomAlertDialogBuilder(this)
                                .setTitle(getString(R.string.delete_screenshot))
                                .setMessage(getString(R.string.are_you_sure))
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.delete)) { dialog, which ->
                                    ImageHelper.deleteFile(it)
                                    Logger.displayToast(applicationContext, getString(R.string.screenshot_deleted))
                                    finish()
                                }
                                .setNegativeButton(getString(R.string.cancel), null)
                                .show()

                    }
                }
                catch (e: Exception){
                    e.printStackTrace()
                }

            }
        }
    }

    companion object {
        private const val SHARE_IMAGE_PATH = "SHARE_IMAGE_PATH"
        private const val SHARE_SCREEN = "SHARE_SCREEN"

        /**
         * A null parent is ignored without error.
         */
        fun launchActivity(parent: Activity?, sharePath: String, screen: String) {
            if (parent == null) return
            val intent = Intent(parent, ShareActivity::class.java)
            intent.putExtra(ShareActivity.SHARE_IMAGE_PATH, sharePath)
            intent.putExtra(ShareActivity.SHARE_SCREEN, screen)
            parent.startActivity(intent)
        }
    }
}
