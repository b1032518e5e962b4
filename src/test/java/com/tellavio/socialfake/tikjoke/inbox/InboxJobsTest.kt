/*
 * Robolectric tests that drive MainActivity through its bottom navigation. They cover the inbox,
 * the messages list and private chat, Discover, and two timed features: the inbox banner and the
 * private-message notification. Main-looper time is advanced by hand with idle, and conditions
 * that are reached later are awaited with idleUntil and asserted. InboxFragment.events and
 * DiscoverFragment.discoverItems are static and shared between tests. For that reason setUp also
 * runs as tearDown: it resets the database and the current user, clears both lists and turns both
 * notification settings back on. Lists are checked by forcing a layout tall enough for every row
 * to have a view holder.
 */
package com.tellavio.socialfake.tikjoke.inbox

import android.app.NotificationManager
import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.library.play_bot.models.PlayUserEvent
import com.tellavio.socialfake.tikjoke.*
import com.tellavio.socialfake.tikjoke.dialogs.FollowUsDialog
import com.tellavio.socialfake.tikjoke.fragments.DiscoverFragment
import com.tellavio.socialfake.tikjoke.fragments.InboxFragment
import com.tellavio.socialfake.tikjoke.managers.SettingsManager
import com.tellavio.socialfake.tikjoke.managers.UserManager
import com.tellavio.socialfake.tikjoke.model.ConversationData
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.ViewUtils
import com.tellavio.socialfake.tikjoke.views.DiscoverView
import com.tellavio.socialfake.tikjoke.views.InboxNotificationView
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date

/** Inbox, messages, Discover and the main screen's banner and private-message teaser, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class InboxJobsTest {
    /**
     * JUnit makes a new instance per test, so this is read once for each test.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The two settings are forced back on because some tests turn them off and saved settings
     * outlast a test.
     */
    @Before
    fun setUp() {
        resetDatabase()
        UserManager.getInstance().currentUser = null
        InboxFragment.events.clear()
        DiscoverFragment.discoverItems.clear()
        SettingsManager.saveIsInboxNotificationEnabled(true)
        SettingsManager.saveIsMessageNotificationEnabled(true)
    }

    @After
    fun tearDown() = setUp()

    /**
     * Moves the simulated clock forward by the given seconds and runs every main-looper task due
     * by then. With 0 it runs only what is already due, which lets clicks and posted work settle.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Each call builds a new MainActivity, taken through create, start and resume.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Changes tab by setting selectedItemId, as a tap on the bar would, then returns the nav
     * host's primary fragment. If textDialog() returns a dialog after the switch, its positive
     * button is pressed so it cannot block later clicks.
     */
    private fun MainActivity.select(tab: Int): Fragment {
        findViewById<BottomNavigationView>(R.id.navView).selectedItemId = tab
        idle()
        textDialog()?.press(R.id.tvPositive)
        val host = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        // !! fails the test at once if navigation left no primary fragment.
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    /** Lays the list out tall enough for every row and returns the rows in adapter order. */
    private fun RecyclerView.rows(): List<View> {
        // An exact 1000 by 100_000 px layout leaves room for every row these lists hold. No row is
        // recycled, so findViewHolderForAdapterPosition finds each position, and a missing one
        // fails with !!.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 100_000)
        return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Calls the listener stored in the private mListener field. This starts a refresh without
     * simulating a swipe gesture.
     */
    private fun SwipeRefreshLayout.pull() {
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Each call removes the next started intent from the queue, so repeated calls see later
     * launches. It returns null when nothing was started.
     */
    private fun started(activity: MainActivity) = shadowOf(activity).nextStartedActivity

    /**
     * Needs a current profile user who owns one image reel. Checks that the first load gives 30
     * events and that each row shows the right text and either media or Follow. A refresh must add
     * 1 to 6 events on top. Follow must turn into Message, which opens the chat with that user. A
     * row and the toolbar icon each launch their screen, and coming back to the tab must add to
     * the list rather than reload it.
     */
    @Test
    fun inboxShowsEventsWithOwnPostsRefreshesAndOpensProfileChatAndMessages() {
        DBHelper.User.addUser(context, UserEntity(userName = "me", isProfileUser = true, isCurrentUser = true), null)
        // The elvis binds tighter than >, so a missing user counts as id 0 and the wait goes on
        // until a real id exists.
        assertTrue(idleUntil { UserManager.getInstance().currentUser?.userId ?: 0 > 0 })
        val me = UserManager.getInstance().currentUser!!.userId
        DBHelper.Reels.addReel(context, ReelsEntity(refUserId = me, reelType = ReelsEntity.ReelType.IMAGE, reelUrl = "mine.png", date = Date()))
        // Waits until the reel shows in its live query, so it is stored before the inbox loads.
        DBHelper.Reels.getReelsLive(context, me).awaitValue { !it.isNullOrEmpty() }

        val main = main()
        val inbox = main.select(R.id.navigation_inbox).requireView()
        val swipe = inbox.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Rows are read only once the spinner has stopped, so loading has finished.
        assertTrue(idleUntil { InboxFragment.events.size == 30 && !swipe.isRefreshing })
        val list = inbox.findViewById<RecyclerView>(R.id.rvInboxEvent)
        val rows = list.rows()
        assertEquals(30, rows.size)
        // zip pairs event i with row i. This is valid because rows() returns views in adapter
        // order.
        InboxFragment.events.zip(rows).forEach { (event, row) ->
            val liked = event.event == PlayUserEvent.Event.LIKED
            val text = row.findViewById<TextView>(R.id.tvUserName).text.toString()
            assertTrue(text.startsWith(event.user.userName!!))
            assertTrue(text.contains(context.getString(if (liked) R.string.liked_your_post else R.string.started_following_you)))
            // A liked event shows the post image and hides Follow; a follow event does the
            // reverse.
            assertEquals(liked, row.findViewById<View>(R.id.ivMedia).visibility == View.VISIBLE)
            assertEquals(!liked, row.findViewById<View>(R.id.tvFollow).visibility == View.VISIBLE)
        }

        // Pull to refresh puts 1 to 6 new events on top.
        val before = InboxFragment.events.toList()
        swipe.pull()
        // Runs work due within a second before waiting for the count to grow past 30.
        idle(1)
        assertTrue(idleUntil { InboxFragment.events.size > 30 && !swipe.isRefreshing })
        assertTrue(InboxFragment.events.size <= 36)
        // The old 30 must sit unchanged at the tail, which shows the new events were put in front.
        assertEquals(before, InboxFragment.events.takeLast(30))
        assertEquals(InboxFragment.events.size, list.adapter!!.itemCount)

        // Follow turns into Message, which opens the private chat; a row opens the profile.
        val index = InboxFragment.events.indexOfFirst { it.event != PlayUserEvent.Event.LIKED }
        // Takes the first follow event, because only those rows have a Follow button. rows() is
        // called again after each click instead of reusing a view.
        val user = InboxFragment.events[index].user
        list.rows()[index].findViewById<View>(R.id.tvFollow).performClick()
        val follow = list.rows()[index].findViewById<TextView>(R.id.tvFollow)
        assertEquals(context.getString(R.string.message), follow.text)
        // The first click only follows; no activity is started yet.
        assertNull(shadowOf(main).peekNextStartedActivity())
        follow.performClick()
        val chat = started(main)
        assertEquals(PrivateChatActivity::class.java.name, chat.component?.className)
        // The chat receives the event's user as a PlayUser parcelable under PLAY_USER.
        assertEquals(user.userName, chat.getParcelableExtra<PlayUser>("PLAY_USER")!!.userName)
        list.rows()[index].performClick()
        assertEquals(UserProfileActivity::class.java.name, started(main).component?.className)
        inbox.findViewById<View>(R.id.ivToolbarIcon1).performClick()
        assertEquals(MessagesActivity::class.java.name, started(main).component?.className)

        // Coming back keeps the same events instead of adding them again.
        val kept = InboxFragment.events.toList()
        main.select(R.id.navigation_home)
        main.select(R.id.navigation_inbox)
        idle(2)
        // On return the list may grow, but earlier events must stay at the tail. The bound of 6
        // allows one refresh's worth of new events.
        assertTrue(idleUntil { InboxFragment.events.size > kept.size })
        assertEquals(kept, InboxFragment.events.takeLast(kept.size))
        assertTrue(InboxFragment.events.size <= kept.size + 6)
    }

    /**
     * Even with no current user, the inbox still reaches 30 events and the spinner ends.
     */
    @Test
    fun withoutACurrentUserTheInboxStillLoadsAndTheSpinnerStops() {
        val inbox = main().select(R.id.navigation_inbox).requireView()
        assertTrue(idleUntil { InboxFragment.events.size == 30 })
        assertFalse(inbox.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
    }

    /**
     * Every thread starts with a bold (unread) name. Opening the first makes it normal while the
     * second stays bold. The chat it opens is titled with the thread's name and holds one incoming
     * message equal to the thread's preview. Send ignores an empty field; a typed message is added
     * as outgoing and the field is cleared.
     */
    @Test
    fun messagesListOpensAThreadReadAndTheChatSendsOutgoingMessages() {
        val main = main()
        main.select(R.id.navigation_inbox).requireView().findViewById<View>(R.id.ivToolbarIcon1).performClick()
        // Robolectric does not launch started activities, so the intent is replayed into a built
        // MessagesActivity.
        val messages = Robolectric.buildActivity(MessagesActivity::class.java, started(main)).setup().get()
        val threads = messages.findViewById<RecyclerView>(R.id.rvMessages)
        val rows = threads.rows()
        assertTrue(rows.isNotEmpty())
        // typeface may be null, and ?: 0 reads that as NORMAL, so such a row fails the bold check.
        rows.forEach { assertEquals(Typeface.BOLD, it.findViewById<TextView>(R.id.tvUserName).typeface?.style ?: 0) }
        val name = rows[0].findViewById<TextView>(R.id.tvUserName).text.toString()
        val first = rows[0].findViewById<TextView>(R.id.tvEvent).text.toString()
        rows[0].performClick()
        assertEquals(Typeface.NORMAL, threads.rows()[0].findViewById<TextView>(R.id.tvUserName).typeface?.style ?: 0)
        assertEquals(Typeface.BOLD, threads.rows()[1].findViewById<TextView>(R.id.tvUserName).typeface.style)

        val chatIntent = shadowOf(messages).nextStartedActivity
        val chat = Robolectric.buildActivity(PrivateChatActivity::class.java, chatIntent).setup().get()
        assertEquals(name, chat.findViewById<TextView>(R.id.tvTitle).text.toString())
        val conversation = chat.findViewById<RecyclerView>(R.id.rvConversation)
        val adapter = conversation.adapter!!
        assertEquals(1, adapter.itemCount)
        assertEquals(first, conversation.rows()[0].findViewById<TextView>(R.id.tvMessage).text.toString())
        // View types are MessageDirection ordinals, so the view type shows which way a message
        // went.
        assertEquals(ConversationData.MessageDirection.INCOMING.ordinal, adapter.getItemViewType(0))

        chat.findViewById<View>(R.id.tvSend).performClick()
        assertEquals("nothing is sent while the field is empty", 1, adapter.itemCount)
        chat.findViewById<EditText>(R.id.etMessage).setText("hello")
        chat.findViewById<View>(R.id.tvSend).performClick()
        assertEquals(2, adapter.itemCount)
        assertEquals(ConversationData.MessageDirection.OUTGOING.ordinal, adapter.getItemViewType(1))
        assertEquals("hello", conversation.rows()[1].findViewById<TextView>(R.id.tvMessage).text.toString())
        assertEquals("", chat.findViewById<EditText>(R.id.etMessage).text.toString())
    }

    /**
     * With the setting off, 16 s on the inbox posts no notification. After turning it on and
     * leaving the inbox for Me and then home, 20 s more must still post none.
     */
    @Test
    fun privateMessageTeaserNeedsItsSettingAndStopsWhenTheTabIsLeft() {
        val main = main()
        val manager = main.getSystemService(NotificationManager::class.java)
        SettingsManager.saveIsMessageNotificationEnabled(false)
        main.select(R.id.navigation_inbox)
        idle(16)
        // allNotifications lists every notification posted through this manager so far.
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        SettingsManager.saveIsMessageNotificationEnabled(true)
        main.select(R.id.navigation_me)
        idle(4)
        main.select(R.id.navigation_home)
        idle(16)
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    /**
     * The banner is hidden at start and visible by 2 s. Its comment count starts between 0 and 100
     * and grows by at most 100 over 5 s. A tap hides it and moves to the inbox tab. After leaving
     * the inbox the banner stays hidden for 30 s and is back by 60 s.
     */
    @Test
    fun inboxBannerAppearsAfterResumeAddsUpAndATapOpensTheInbox() {
        val main = main()
        val banner = main.findViewById<InboxNotificationView>(R.id.inboxNotificationView)
        fun count(id: Int) = banner.findViewById<TextView>(id).text.toString()
        assertEquals(View.GONE, banner.visibility)
        idle(2)
        assertEquals(View.VISIBLE, banner.visibility)
        val comments = count(R.id.tvComments).toLong()
        assertTrue(comments in 0..100)
        idle(5)
        // The lower bound shows the count does not fall between readings.
        assertTrue(count(R.id.tvComments).toLong() in comments..comments + 100)

        banner.performClick()
        idle()
        assertEquals(View.GONE, banner.visibility)
        assertEquals(R.id.navigation_inbox, main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
            .childFragmentManager.primaryNavigationFragment is InboxFragment)
        // Two 30 s steps bracket the wait: the banner is still hidden at 30 s and visible by 60 s.
        main.select(R.id.navigation_home)
        idle(30)
        assertEquals("leaving the inbox waits a minute", View.GONE, banner.visibility)
        idle(30)
        assertEquals(View.VISIBLE, banner.visibility)
    }

    /**
     * With its setting off the banner stays gone even after 10 s.
     */
    @Test
    fun inboxBannerStaysHiddenWithItsSettingOff() {
        SettingsManager.saveIsInboxNotificationEnabled(false)
        val main = main()
        idle(10)
        assertEquals(View.GONE, main.findViewById<View>(R.id.inboxNotificationView).visibility)
    }

    /**
     * The pager is one third of the screen tall and keeps its top constraint. The four cards get
     * strips of 6, 9, 6 and 8 items and titles from a fixed list, and only the third card is
     * labelled a sound. A pull gives every card a new adapter with the same counts. Repeated scan
     * taps must show both the rate dialog and the follow-us dialog at least once.
     */
    @Test
    fun discoverShowsPagerAndTrendingCardsRefreshesAndScanShowsRateOrFollowUs() {
        val main = main()
        val discover = main.select(R.id.navigation_discover)
        val view = discover.requireView()
        val pager = view.findViewById<ViewPager>(R.id.imageViewPager)
        assertEquals(ViewUtils.getScreenHeight() / 3, pager.layoutParams.height)
        assertEquals("the pager keeps its place in the layout", ConstraintLayout.LayoutParams.PARENT_ID,
            (pager.layoutParams as ConstraintLayout.LayoutParams).topToTop)
        assertTrue(pager.adapter!!.count > 0)

        val cards = listOf(R.id.discoverView1, R.id.discoverView2, R.id.discoverView3, R.id.discoverView4)
            .map { view.findViewById<DiscoverView>(it) }
        fun strip(card: DiscoverView) = card.findViewById<RecyclerView>(R.id.rvItems).adapter?.itemCount
        assertTrue(idleUntil { cards.all { it.findViewById<TextView>(R.id.tvFollowerCount).text.isNotEmpty() } })
        // Counts are listed in card order, so matching the list again after the refresh shows no
        // card changed its count.
        assertEquals(listOf(6, 9, 6, 8), cards.map { strip(it) })
        val tags = listOf("SampleStudio", "TikJoke", "TikJokeIsAwesome", "TikJokeLive", "FunWithTikJoke", "ILoveSampleStudio")
        cards.forEachIndexed { i, card ->
            assertTrue(card.findViewById<TextView>(R.id.tvTitle).text.toString() in tags)
            assertEquals(context.getString(if (i == 2) R.string.trending_sound else R.string.trending_hashtag),
                card.findViewById<TextView>(R.id.tvSubTitle).text.toString())
        }

        val old = cards.map { it.findViewById<RecyclerView>(R.id.rvItems).adapter }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).pull()
        // Identity (!==) against the saved adapters shows each card got a new adapter, not just
        // new data.
        assertTrue(idleUntil { cards.indices.all { cards[it].findViewById<RecyclerView>(R.id.rvItems).adapter !== old[it] } })
        assertEquals(listOf(6, 9, 6, 8), cards.map { strip(it) })

        var rate = false
        var followUs = false
        fun followUsDialog() = discover.childFragmentManager.findFragmentByTag(FollowUsDialog::class.java.simpleName) as? FollowUsDialog
        // Both outcomes must show up across 40 taps. Each pass first dismisses whatever the last
        // tap opened, so the next tap reaches the scan button.
        repeat(40) {
            ShadowDialog.getLatestDialog()?.dismiss()
            followUsDialog()?.dismiss()
            idle()
            view.findViewById<View>(R.id.ivScan).performClick()
            idle()
            // A tap counts as rate only when no follow-us fragment is found and the latest dialog
            // is an AlertDialog that is showing.
            if (followUsDialog() != null) followUs = true
            else rate = rate || (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true
        }
        assertTrue(rate && followUs)
    }
}
