/*
 * Starts the app from its launch intent and, in a loop, builds whatever each screen starts until a
 * screen starts nothing. The last screen's window and any dialog windows are then drawn into one
 * bitmap and written as a PNG. Native graphics mode makes the drawing produce real pixels, and the
 * fixed qualifiers give the screen a repeatable size and density.
 */
package com.tellavio.socialfake.tikjoke

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): starts the app the way a launcher does, lets the splash's timers
 * run, follows the screens it opens and saves what the screen shows to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class StartTest {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<out Activity>
            activity = Robolectric.buildActivity(screen, intent).setup().get()
            // Three seconds of looper time let delayed posts such as the splash's timers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            // peekNextStartedActivity looks without consuming, so the following
            // nextStartedActivity still gets the intent. A two-second limit is enough to treat no
            // start as the last screen.
            idleUntil(2_000) { shadowOf(activity).peekNextStartedActivity() != null }
            intent = shadowOf(activity).nextStartedActivity
        }
        save(activity!!, File("target/start.png"))
    }

    private fun save(activity: Activity, file: File) {
        val decor = activity.window.decorView
        // The bitmap takes the decor view's size. Bitmap.createBitmap throws if either size is
        // zero.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        // Dialogs have windows of their own: draw them dimmed over the screen, centred.
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.mapNotNull { (it as? DialogFragment)?.dialog?.window?.decorView }
            ?.forEach { dialog ->
                canvas.drawColor(Color.argb(0x99, 0, 0, 0))
                // save and restore undo each translate, so offsets do not add up from one dialog
                // to the next. For example, a 600-pixel-wide dialog on a 720-pixel-wide decor is
                // shifted by 60.
                canvas.save()
                canvas.translate((decor.width - dialog.width) / 2f, (decor.height - dialog.height) / 2f)
                dialog.draw(canvas)
                canvas.restore()
            }
        // The path is relative to the working directory, and mkdirs creates target/ if it is
        // missing.
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value has no effect. use closes the stream even if
        // compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath} (${activity.javaClass.simpleName})")
    }
}
