package com.tellavio.socialfake.tikjoke

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.tellavio.socialfake.tikjoke.dialogs.NewTextDialog
import com.tellavio.socialfake.tikjoke.room.db.DBManager
import org.robolectric.Shadows.shadowOf

/** Each test gets its own database: the DBManager singleton would keep the one of the test before. */
fun resetDatabase() {
    DBManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

/** Runs the main looper until [done] holds; Room queries and writes finish on other threads. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return done()
}

/** Y of the first note of a falling-notes view (MusicNoteView, LiveLikesView): it shrinks as the note rises. */
fun firstNoteY(view: View): Float = view.javaClass.getDeclaredField("mNotes").apply { isAccessible = true }.get(view)
    .let { (it as? Array<*>)?.first() ?: (it as List<*>).first() }!!
    .let { it.javaClass.getDeclaredField("Y").apply { isAccessible = true }.getFloat(it) }

fun <T> LiveData<T>.awaitValue(done: (T?) -> Boolean): T? {
    observeForever { }
    idleUntil { done(value) }
    return value
}

fun FragmentActivity.textDialog(): NewTextDialog? = supportFragmentManager
    .findFragmentByTag(NewTextDialog::class.java.simpleName) as? NewTextDialog

fun NewTextDialog.press(button: Int) {
    requireView().findViewById<View>(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
