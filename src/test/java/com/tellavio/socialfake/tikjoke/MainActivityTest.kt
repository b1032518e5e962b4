/*
 * Robolectric tests that drive MainActivity through its bottom navigation, its one-time tutorial
 * dialogs, the add button, the inbox banner shown after the screen resumes, and a private message
 * notification. Each test clears the DBManager singleton before and after it runs, so rows written
 * in one test do not show up in the next. Timers and posted work run only when a test advances the
 * main looper with idle or idleFor, so the assertions come after those calls.
 */
package com.tellavio.socialfake.tikjoke

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.fragments.DiscoverFragment
import com.tellavio.socialfake.tikjoke.fragments.HomeFragment
import com.tellavio.socialfake.tikjoke.fragments.InboxFragment
import com.tellavio.socialfake.tikjoke.fragments.MeFragment
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Resetting before and after keeps the reel added in the first test out of any other test's
     * database.
     */
    @Before
    fun setUp() = resetDatabase()

    @After
    fun tearDown() = resetDatabase()

    @Test
    fun bottomNavigationSwitchesTabsWithOneTimeTutorialsAndPlusOpensCreateContent() {
        val context = RuntimeEnvironment.getApplication()
        DBHelper.Reels.addReel(context, ReelsEntity(reelType = ReelsEntity.ReelType.IMAGE, reelDescription = "first", date = Date()))
        DBHelper.Reels.getReelsLive(context).awaitValue { !it.isNullOrEmpty() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navView = main.findViewById<BottomNavigationView>(R.id.navView)
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        // primaryNavigationFragment of the NavHost's child manager is the fragment that navigation
        // made current, so it names the tab on screen.
        fun shown() = host.childFragmentManager.primaryNavigationFragment
        // Setting selectedItemId only schedules the fragment transaction, and idling the main
        // looper commits it before anything is asserted.
        fun select(id: Int) {
            navView.selectedItemId = id
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(shown() is HomeFragment)
        assertTrue(idleUntil { main.findViewById<ViewPager2>(R.id.vpReels).adapter?.itemCount == 1 })
        // Home opens with no tutorial dialog.
        assertNull(main.textDialog())

        val tabs = mapOf(R.id.navigation_inbox to InboxFragment::class.java,
            R.id.navigation_discover to DiscoverFragment::class.java, R.id.navigation_me to MeFragment::class.java)
        // On its first visit each tab shows a tutorial, which the positive button dismisses. After
        // going Home and back to the same tab, no dialog appears. The three tabs run in mapOf's
        // insertion order.
        for ((tab, fragment) in tabs) {
            select(tab)
            assertTrue(fragment.isInstance(shown()))
            // The !! makes the test fail if the first visit to a tab shows no dialog.
            main.textDialog()!!.press(R.id.tvPositive)
            assertNull(main.textDialog())
            select(R.id.navigation_home)
            assertTrue(shown() is HomeFragment)
            select(tab)
            assertNull("the tutorial shows once", main.textDialog())
        }

        main.findViewById<ImageView>(R.id.ivAdd).performClick()
        // nextStartedActivity takes the recorded intent off Robolectric's queue, and its component
        // has to name CreateContentActivity.
        assertEquals(CreateContentActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun inboxBannerShowsAfterReturningExceptOnTheInboxTab() {
        // The controller is kept instead of only the activity, so the test can pause and resume it
        // later.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val banner = screen.get().findViewById<View>(R.id.inboxNotificationView)
        screen.pause().resume()
        // After a pause and resume, three seconds of looper time are enough for the banner to
        // become visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.VISIBLE, banner.visibility)
        // The tab is set without idling, and the pause, resume and idleFor that follow run the
        // pending navigation.
        screen.get().findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_inbox
        screen.pause().resume()
        // Even with ten seconds of looper time on the Inbox tab, the banner ends up GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun privateMessageTeaserOffHomeOpensTheBotUsersChat() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Discover is chosen so that the app is away from Home while it waits for a message.
        main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_discover
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        val manager = main.getSystemService(NotificationManager::class.java)
        // single() fails unless exactly one notification was posted. The shadow of its
        // PendingIntent gives back the Intent it wraps.
        val intent = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
        assertEquals(PrivateChatActivity::class.java.name, intent.component?.className)
        // The chat intent carries the bot user under PLAY_USER and a MESSAGES array with one entry
        // equal to the notification's EXTRA_TEXT.
        assertNotNull(intent.getParcelableExtra<PlayUser>("PLAY_USER"))
        assertEquals("the chat opens with the message", shadowOf(manager).allNotifications.single()
            .extras.getCharSequence(Notification.EXTRA_TEXT).toString(), intent.getStringArrayExtra("MESSAGES")!!.single())
    }
}
