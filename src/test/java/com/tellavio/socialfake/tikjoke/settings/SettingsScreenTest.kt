/*
 * Robolectric tests for the settings screen: notification and dynamic-count switches, live comment
 * speed, the live online counts and the language. Each change is checked through SettingsManager's
 * getters and through what a freshly opened SettingsActivity shows. open starts the screen through
 * ActivityUtils from a blank host activity. enter drives a row's number dialog by finding the
 * EditText in the dialog's view tree and pressing OK. setUp nulls SettingsManager's static
 * settingData by reflection, so each test reads its own settings instead of a cache filled by an
 * earlier test.
 */
package com.tellavio.socialfake.tikjoke.settings

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.SettingsActivity
import com.tellavio.socialfake.tikjoke.dialogs.LanguageListDialog
import com.tellavio.socialfake.tikjoke.managers.SettingsManager
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @Before
    fun setUp() {
        // SettingsManager keeps what it read in a static cache: read this test's (empty) file.
        SettingsManager::class.java.getDeclaredField("settingData").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Each call builds a new SettingsActivity, so a second call shows only what was persisted.
     */
    private fun open(): SettingsActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityUtils.launchSettingsActivity(host)
        return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * Idles the main looper after the click so dialogs and saves posted by the click have run.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
    private fun Activity.label(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Throws ClassCastException if the latest dialog is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Depth-first search in child order that returns the first EditText found, or null when the
     * tree has none.
     */
    private fun View.editText(): EditText? = this as? EditText
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).editText() } }

    /** Opens a row's number dialog, types [value] and presses OK. */
    private fun SettingsActivity.enter(row: Int, value: String) {
        click(row)
        val dialog = dialog()
        // The number dialog's field is found in the window's decor view because its id is not
        // known here.
        dialog.window!!.decorView.editText()!!.setText(value)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun switchesAndCommentSpeedAreStoredAndShownOnTheNextVisit() {
        val screen = open()
        val rows = mapOf(
            R.id.tvInboxNotification to R.id.swInboxNotification,
            R.id.tvPrivateMessageNotification to R.id.swPrivateMessageNotification,
            R.id.tvProfileDynamicFollowersTitle to R.id.swProfileDynamicFollowers,
            R.id.tvProfileDynamicLikesTitle to R.id.swProfileDynamicLikes
        )
        // Clicking each title row toggles its switch; the expected values below imply that all
        // four start switched on.
        rows.keys.forEach { screen.click(it) }
        // Clicking the switch itself also toggles it, turning dynamic likes back on.
        screen.findViewById<SwitchCompat>(R.id.swProfileDynamicLikes).performClick()
        assertEquals(listOf(false, false, false, true), listOf(SettingsManager.isInboxNotificationEnabled(),
            SettingsManager.isMessageNotificationEnabled(), SettingsManager.isDynamicFollowersEnabled(),
            SettingsManager.isDynamicLikesEnabled()))

        screen.click(R.id.tvLiveCommentSpeedTitle)
        // Item 4 sets speed 4, which the next visit labels "Very fast".
        dialog().listView.performItemClick(null, 4, 4)
        assertEquals(4, SettingsManager.getLiveCommentSpeed())

        // The maximum is raised first so that a starting count of 5000 is not above it.
        screen.enter(R.id.tvLiveMaximumOnlineTitle, "5000")
        screen.enter(R.id.tvLiveStartingOnlineTitle, "5000")
        val again = open()
        assertEquals(listOf(false, false, false, true), rows.values.map { again.findViewById<SwitchCompat>(it).isChecked })
        assertEquals("Very fast", again.label(R.id.tvLiveCommentSpeed))
        // 5000 is shown abbreviated as "5K" for both counts.
        assertEquals(listOf("5K", "5K"), listOf(again.label(R.id.tvLiveStartingOnline), again.label(R.id.tvLiveMaximumOnline)))
    }

    @Test
    fun onlineEditsRefuseAStartAboveTheMaximumAndAMaximumBelowTheStart() {
        val screen = open()
        val start = SettingsManager.getStartingLiveOnlineUsers()
        val label = screen.label(R.id.tvLiveStartingOnline)
        // One above the maximum is refused with the start error toast, and neither the stored
        // value nor the label changes.
        screen.enter(R.id.tvLiveStartingOnlineTitle, (SettingsManager.getMaxLiveOnlineUsers() + 1).toString())
        assertEquals(screen.getString(R.string.start_online_error), ShadowToast.getTextOfLatestToast())
        assertEquals(start, SettingsManager.getStartingLiveOnlineUsers())
        assertEquals(label, screen.label(R.id.tvLiveStartingOnline))

        // 0 (or nothing) counts as a maximum of 1, still below the starting count.
        screen.enter(R.id.tvLiveMaximumOnlineTitle, "0")
        assertEquals(screen.getString(R.string.max_online_error), ShadowToast.getTextOfLatestToast())
        // Dropping the start to 0 first lets an empty maximum through, which is then stored as 1.
        screen.enter(R.id.tvLiveStartingOnlineTitle, "0")
        screen.enter(R.id.tvLiveMaximumOnlineTitle, "")
        assertEquals(1L, SettingsManager.getMaxLiveOnlineUsers())
    }

    @Test
    fun chosenLanguageIsStoredAppliedAndShown() {
        val screen = open()
        screen.click(R.id.tvLanguageSelectTitle)
        // The language list is a dialog fragment tagged with its simple class name.
        val dialog = screen.supportFragmentManager.findFragmentByTag(LanguageListDialog::class.java.simpleName) as LanguageListDialog
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rvLanguage)
        // Layout is needed before findViewHolderForAdapterPosition can return rows.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        assertTrue(row(0).findViewById<RadioButton>(R.id.rbCurrentLanguage).isChecked)  // English

        row(3).performClick()  // Français
        shadowOf(Looper.getMainLooper()).idle()
        val shown = open()
        // The choice is applied to the configuration of activities opened afterwards, and the row
        // label shows the language's own name.
        assertEquals("fr", shown.resources.configuration.locales[0].language)
        assertEquals("Français", shown.label(R.id.tvLanguageSelect))
    }
}
