/*
 * Exercises the Home feed in MainActivity: stored reels appear as ReelsViewFragment pages in a
 * ViewPager2, newest first. openFeed stores the reels, starts the app and waits until the page on
 * screen is bound. Tests drive that page with clicks and raw touch events, then read the database
 * back through observed LiveData or inspect the page's ExoPlayer.
 */
package com.tellavio.socialfake.tikjoke.reels

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.tellavio.socialfake.tikjoke.CreateReelsActivity
import com.tellavio.socialfake.tikjoke.MainActivity
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.UserProfileActivity
import com.tellavio.socialfake.tikjoke.adapters.ReelsPagerAdapter
import com.tellavio.socialfake.tikjoke.dialogs.FollowUsDialog
import com.tellavio.socialfake.tikjoke.dialogs.PostCommentsDialogFragment
import com.tellavio.socialfake.tikjoke.fragments.HomeFragment
import com.tellavio.socialfake.tikjoke.fragments.MeFragment
import com.tellavio.socialfake.tikjoke.fragments.ReelsViewFragment
import com.tellavio.socialfake.tikjoke.firstNoteY
import com.tellavio.socialfake.tikjoke.idleUntil
import com.tellavio.socialfake.tikjoke.resetDatabase
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.views.MusicNoteView
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.Date

/** The Home tab's feed, as a user meets it in MainActivity. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Set by openFeed; home() and the recreate test rely on it pointing at the current activity.
     */
    private lateinit var main: MainActivity
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        resetDatabase()
        // The mute choice is shared by all pages (and kept between tests in this JVM).
        ReelsViewFragment::class.java.getDeclaredField("isMuted").apply { isAccessible = true }.setBoolean(null, true)
    }

    @After
    fun tearDown() = resetDatabase()

    private fun addUser(user: UserEntity): UserEntity {
        DBHelper.User.addUser(ctx, user, null)
        // The insert fills userId in on the passed entity off the main thread, so this polls until
        // it is non-zero.
        assertTrue(idleUntil { user.userId != 0L })
        return user
    }

    /** Stores the reels, opens the app on Home and returns the page on screen once it shows its reel. */
    private fun openFeed(vararg reels: ReelsEntity): ReelsViewFragment {
        reels.forEach { DBHelper.Reels.addReel(ctx, it) }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        var page: ReelsViewFragment? = null
        assertTrue(idleUntil {
            // ViewPager2's fragment adapter makes only the current page menu-visible, which picks
            // out the page on screen.
            page = home().childFragmentManager.fragments.filterIsInstance<ReelsViewFragment>().firstOrNull { it.isMenuVisible }
            // A non-empty likes text marks the page as bound to its reel.
            page?.view?.findViewById<TextView>(R.id.tvLike)?.text?.isNotEmpty() == true
        })
        return page!!
    }

    /**
     * The nav host's primary navigation fragment is the current destination; the cast fails the
     * test if Home is not showing.
     */
    private fun home() = (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as HomeFragment

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun reel(refUserId: Long = 0, type: ReelsEntity.ReelType = ReelsEntity.ReelType.VIDEO, date: Long = 1000) =
        ReelsEntity(refUserId = refUserId, reelType = type, reelUrl = "/no/such/video.mp4", reelDescription = "desc $date",
            musicCoverTitle = "song", likesCount = 1500, commentsCount = 3, date = Date(date))

    /**
     * A down and an up 50 ms apart at (1, 1), with the given down time. Two calls 100 ms apart
     * form a double tap, while a single call followed by 400 ms of idle counts as one tap.
     */
    private fun tap(view: View, at: Long) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /**
     * Gives the first, newest, stored reel once the list is non-empty.
     */
    private fun storedReel() = DBHelper.Reels.getReelsLive(ctx)
        .run { observeForever { }; idleUntil { !value.isNullOrEmpty() }; value!!.first().reelsEntity!! }

    private fun player(page: ReelsViewFragment) = page.requireView().findViewById<PlayerView>(R.id.pvReel).player!!

    @Test
    fun feedShowsReelsNewestFirstAndPlaysVideoLoopedAndMutedUntilTapped() {
        val ann = addUser(UserEntity(userName = "ann", isVerified = true))
        // The image reel is newer, so it is page 0 and the video reel is page 1.
        val page = openFeed(reel(ann.userId, date = 1000), reel(ann.userId, ReelsEntity.ReelType.IMAGE, date = 2000))
        val reels = (main.findViewById<ViewPager2>(R.id.vpReels).adapter as ReelsPagerAdapter).dataList
        assertEquals(listOf("desc 2000", "desc 1000"), reels.map { it.reelsEntity?.reelDescription })

        val view = page.requireView()
        assertEquals("@ann", view.text(R.id.tvAccount))
        // compoundDrawables[2] is the right-hand drawable, where the verified badge shows.
        assertNotNull("verified badge", view.findViewById<TextView>(R.id.tvAccount).compoundDrawables[2])
        assertEquals(listOf("desc 2000", "song", ctx.getString(R.string.share)),
            listOf(view.text(R.id.tvVideoDescription), view.text(R.id.tvMusicTitle), view.text(R.id.tvShare)))
        // Only non-empty is checked: the 1500 likes are shown in a format this test does not fix.
        assertNotEquals("", view.text(R.id.tvLike))
        assertEquals("3", view.text(R.id.tvComment))
        fun View.windowY() = IntArray(2).also { getLocationInWindow(it) }[1]
        // The bottom of the music title must sit at or above the top of the bottom navigation bar,
        // compared in window coordinates.
        assertTrue("texts above the bar", view.findViewById<View>(R.id.tvMusicTitle).run { windowY() + height } <=
            main.findViewById<View>(R.id.navView).windowY())
        // An image page shows its picture and hides the player.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ivReel).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.pvReel).visibility)

        main.findViewById<ViewPager2>(R.id.vpReels).currentItem = 1
        var video: ReelsViewFragment? = null
        assertTrue(idleUntil {
            // Excluding the first page ensures the fragment found is the video page just scrolled
            // to.
            video = home().childFragmentManager.fragments.filterIsInstance<ReelsViewFragment>()
                .firstOrNull { it.isMenuVisible && it !== page }
            video?.view?.findViewById<PlayerView>(R.id.pvReel)?.player != null
        })
        val player = player(video!!)
        // The video loops with repeat-all, plays at volume 0 while muted, and is set to play when
        // ready.
        assertEquals(Player.REPEAT_MODE_ALL, player.repeatMode)
        assertEquals(0f, (player as SimpleExoPlayer).volume)
        assertTrue(player.playWhenReady)
        val options = video!!.requireView().findViewById<View>(R.id.clOptionsContainer)
        tap(options, SystemClock.uptimeMillis())
        // 400 ms of idle passes the double-tap wait, so the tap is taken as a single tap and
        // unmutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(1f, (player as SimpleExoPlayer).volume)
    }

    @Test
    fun aVideoReelEditedToAnotherFileWhileMutedStillUnmutesToFullVolume() {
        val page = openFeed(reel())
        // Only the video path changes; the page must switch its player to the new item.
        DBHelper.Reels.updateReel(ctx, storedReel().copy(reelUrl = "/no/such/other.mp4"))
        assertTrue(idleUntil { player(page).currentMediaItem?.playbackProperties?.uri?.path == "/no/such/other.mp4" })
        tap(page.requireView().findViewById(R.id.clOptionsContainer), SystemClock.uptimeMillis())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // The unmute after the switch must still reach full volume 1.
        assertEquals(1f, (player(page) as SimpleExoPlayer).volume)
    }

    @Test
    fun musicNotesRiseOnceStartNotesFallRunsAndAgainAfterPauseAndResume() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val notes = MusicNoteView(host).also { host.setContentView(it) }
        // Samples the first note's y, advances 300 ms and counts the notes as rising if y has
        // dropped, since screen y grows downward.
        fun rises() = firstNoteY(notes).let { y -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); firstNoteY(notes) < y }
        notes.startNotesFall()
        // The clock is moved 1 100 ms on before the first rise is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue("started", rises())
        // Pausing for 100 ms and then resuming must leave the notes moving again.
        notes.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        notes.resume()
        assertTrue("resumed", rises())
    }

    @Test
    fun doubleTapAndHeartLikeStoreYouLikedTintTheHeartAndKeepTheVideoPlaying() {
        val page = openFeed(reel())
        val reelId = storedReel().reelId
        val item = player(page).currentMediaItem
        fun stored() = DBHelper.Reels.getReelLive(ctx, reelId).run { observeForever { }; idleUntil { value != null }; value!!.youLiked }
        fun heart() = page.requireView().findViewById<ImageView>(R.id.ivViewLike).colorFilter

        val now = SystemClock.uptimeMillis()
        tap(page.requireView().findViewById(R.id.clOptionsContainer), now)
        // The second tap 100 ms after the first makes a double tap, which stores youLiked.
        tap(page.requireView().findViewById(R.id.clOptionsContainer), now + 100)
        assertTrue(idleUntil { stored() })
        // The filter on the heart while liked, kept to compare after each toggle.
        val red = heart()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // Waiting out the double-tap window confirms the like left the same media item in the
        // player rather than reloading it.
        assertSame("a like re-renders the page but does not restart its video", item, player(page).currentMediaItem)

        // The heart button toggles: one click clears youLiked and the tint, the next sets both
        // back.
        page.requireView().findViewById<View>(R.id.ivViewLike).performClick()
        assertTrue(idleUntil { !stored() })
        assertNotEquals(red, heart())
        page.requireView().findViewById<View>(R.id.ivViewLike).performClick()
        assertTrue(idleUntil { stored() })
        assertEquals(red, heart())
    }

    @Test
    fun plusFollowsTheOwnerNameOpensTheirProfileOrMeAndLongPressEditsTheReel() {
        val bob = addUser(UserEntity(userName = "bob"))
        val page = openFeed(reel(bob.userId))
        val view = page.requireView()
        view.findViewById<View>(R.id.ivFollow).performClick()
        // Following hides the plus at once, and the stored owner is then marked as followed.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.ivFollow).visibility)
        val stored = DBHelper.User.getUserLive(ctx, bob.userId).apply { observeForever { } }
        assertTrue(idleUntil { stored.value?.isFollowing == true })

        view.findViewById<View>(R.id.tvAccount).performClick()
        val profile = shadowOf(main).nextStartedActivity
        assertEquals(UserProfileActivity::class.java.name, profile.component?.className)
        // Tapping the account name opens that user's profile with their id as USER_ID.
        assertEquals(bob.userId, profile.getLongExtra("USER_ID", -1))

        // A long press on the page opens the edit screen with the reel's id as REEL_ENTITY_ID.
        view.findViewById<View>(R.id.clOptionsContainer).performLongClick()
        val edit = shadowOf(main).nextStartedActivity
        assertEquals(CreateReelsActivity::class.java.name, edit.component?.className)
        assertEquals(storedReel().reelId, edit.getLongExtra("REEL_ENTITY_ID", -1))

        val me = addUser(UserEntity(userName = "me", isProfileUser = true, isCurrentUser = true))
        // Dated 5000, this reel becomes the newest and so the page shown, owned by the profile
        // user.
        DBHelper.Reels.addReel(ctx, reel(me.userId, date = 5000))
        var mine: ReelsViewFragment? = null
        assertTrue(idleUntil {
            mine = home().childFragmentManager.fragments.filterIsInstance<ReelsViewFragment>().firstOrNull { it.isMenuVisible }
            mine?.view?.text(R.id.tvAccount) == "@me"
        })
        assertEquals("the profile user has no follow button", View.INVISIBLE, mine!!.requireView().findViewById<View>(R.id.ivFollow).visibility)
        // For the profile user, the profile picture switches to the Me tab instead of opening a
        // profile screen.
        mine!!.requireView().findViewById<View>(R.id.ivProfilePic).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment is MeFragment)
    }

    @Test
    fun commentsSheetShowsBotAndStoredCommentsStoresANewOneAndPausesTheVideoMeanwhile() {
        val ann = addUser(UserEntity(userName = "ann"))
        val page = openFeed(reel(ann.userId))
        fun openSheet(): PostCommentsDialogFragment {
            page.requireView().findViewById<View>(R.id.ivViewComment).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The sheet is found in the page's own child fragment manager under its class's simple
            // name.
            return page.childFragmentManager.findFragmentByTag(PostCommentsDialogFragment::class.java.simpleName) as PostCommentsDialogFragment
        }
        fun count(sheet: PostCommentsDialogFragment) = sheet.requireView().findViewById<RecyclerView>(R.id.rvComments).adapter!!.itemCount

        val sheet = openSheet()
        // The video pauses while the sheet is open.
        assertFalse("paused while the sheet is open", player(page).playWhenReady)
        // The reel has commentsCount 3 and no stored comments, and the sheet lists 3 items with a
        // matching header.
        assertTrue(idleUntil { count(sheet) == 3 })
        assertEquals("3 comments", sheet.requireView().text(R.id.tvCommentsCount))
        val send = sheet.requireView().findViewById<View>(R.id.ivSend)
        // The send button stays hidden until the message field has text.
        assertEquals(View.GONE, send.visibility)
        sheet.requireView().findViewById<EditText>(R.id.etMessage).setText("so funny")
        assertEquals(View.VISIBLE, send.visibility)
        // Sending stores the comment for this reel, closes the sheet and lets the video play
        // again.
        send.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("plays again after the sheet closed", player(page).playWhenReady)
        val stored = DBHelper.ReelComment.getReelCommentsByIdLive(ctx, storedReel().reelId)
        stored.observeForever { }
        assertTrue(idleUntil { stored.value?.singleOrNull()?.reelCommentsEntity?.comment == "so funny" })

        val again = openSheet()
        // With one comment now stored, the reopened sheet lists 4, one more than before.
        assertTrue(idleUntil { count(again) == 4 })
        assertEquals("4 comments", again.requireView().text(R.id.tvCommentsCount))
    }

    @Test
    fun commentsSheetRecreatedByARotationKeepsItsReelAndStoresTheComment() {
        val page = openFeed(reel(addUser(UserEntity(userName = "ann")).userId))
        page.requireView().findViewById<View>(R.id.ivViewComment).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Recreating the activity, as a rotation does, rebuilds the pager and the open sheet.
        main = controller.recreate().get()
        var shown: ReelsViewFragment? = null
        var sheet: PostCommentsDialogFragment? = null
        assertTrue(idleUntil {
            shown = home().childFragmentManager.fragments.filterIsInstance<ReelsViewFragment>().firstOrNull { it.isMenuVisible }
            // The rebuilt sheet must be back under the rebuilt page and still show that reel's 3
            // comments.
            sheet = shown?.childFragmentManager?.findFragmentByTag(PostCommentsDialogFragment::class.java.simpleName) as? PostCommentsDialogFragment
            sheet?.view?.findViewById<RecyclerView>(R.id.rvComments)?.adapter?.itemCount == 3
        })
        assertEquals("3 comments", sheet!!.requireView().text(R.id.tvCommentsCount))
        sheet!!.requireView().findViewById<EditText>(R.id.etMessage).setText("still here")
        sheet!!.requireView().findViewById<View>(R.id.ivSend).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val stored = DBHelper.ReelComment.getReelCommentsByIdLive(ctx, storedReel().reelId).apply { observeForever { } }
        // A comment sent from the rebuilt sheet is stored under the original reel's id.
        assertTrue(idleUntil { stored.value?.singleOrNull()?.reelCommentsEntity?.comment == "still here" })
    }

    @Test
    fun shareOffersTheAppWithNoSharesElseTheFollowUsDialog() {
        val page = openFeed(reel())
        page.requireView().findViewById<View>(R.id.ivShare).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        // With shareCount 0 the page opens a share chooser whose text contains the app's package
        // name.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains(ctx.packageName))

        val shared = storedReel().copy(shareCount = 12)
        DBHelper.Reels.updateReel(ctx, shared)
        // Waits until the page shows 12 as its share text.
        assertTrue(idleUntil { page.requireView().text(R.id.tvShare) == "12" })
        page.requireView().findViewById<View>(R.id.tvShare).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With shares present, tapping opens FollowUsDialog and starts no activity.
        assertNotNull(page.childFragmentManager.findFragmentByTag(FollowUsDialog::class.java.simpleName))
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
