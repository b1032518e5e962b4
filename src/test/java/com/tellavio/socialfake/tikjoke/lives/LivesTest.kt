/*
 * Robolectric tests for the live-stream screens. They cover the own-live simulator reached from
 * the create screen, the likes animation, the editor that creates, updates and deletes a user's
 * live, the list that toggles lives, and the watch pager. Users and lives are written to the
 * database first, then read back with await until the stored rows appear. Each test starts from a
 * reset database with PlayBotEngine's live session destroyed. A started activity is reached by
 * replaying the intent that a click produced into Robolectric.buildActivity.
 */
package com.tellavio.socialfake.tikjoke.lives

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tellavio.library.play_bot.PlayBotEngine
import com.tellavio.socialfake.tikjoke.*
import com.tellavio.socialfake.tikjoke.data.await
import com.tellavio.socialfake.tikjoke.firstNoteY
import com.tellavio.socialfake.tikjoke.fragments.UserLiveViewFragment
import com.tellavio.socialfake.tikjoke.managers.SettingsManager
import com.tellavio.socialfake.tikjoke.model.LiveItem
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserLiveEntity
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.ImageHelper
import com.tellavio.socialfake.tikjoke.views.LiveLikesView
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LivesTest {
    /**
     * A getter, so each use asks for the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetDatabase()
        // Drops any bot session an earlier test left, so session checks start with none.
        PlayBotEngine.destroyLiveSession()
    }

    @After
    fun tearDown() = resetDatabase()

    /**
     * Moves the simulated clock forward by ms milliseconds and runs every task due. This drives
     * the countdown, the session ticks and the animations.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Stores the user, then waits until a row with that userName shows in the users live data and
     * returns its id. Names must be unique within a test for first to pick the right row.
     */
    private fun addUser(user: UserEntity): Long {
        DBHelper.User.addUser(app, user, null)
        return DBHelper.User.getUsersLive(app).await { l -> l.orEmpty().any { it.userName == user.userName } }!!
            .first { it.userName == user.userName }.userId
    }

    /**
     * Stores a live for owner with a fixed cover name and waits for the joined user-with-live row
     * to show a positive liveId, which it returns. By default the live has 7 likes and is active.
     */
    private fun addLive(owner: Long, watching: Long, likes: Long = 7, isLive: Boolean = true): Long {
        DBHelper.UserLive.addUserLive(app, UserLiveEntity(refUserId = owner, isLive = isLive, liveVideoUrl = "cover.jpg",
            watchingCount = watching, likesCount = likes, date = Date()))
        return DBHelper.User.getUserDataWithLive(app).await { l -> l.orEmpty().any { it.userEntity?.userId == owner && it.liveId > 0 } }!!
            .first { it.userEntity?.userId == owner }.liveId
    }

    /**
     * Live data for one live row. Callers await it with a predicate to wait until a write has
     * landed.
     */
    private fun storedLive(liveId: Long) = DBHelper.UserLive.getUserLiveLiveData(app, liveId)

    /** Starts what [launch] starts from a plain host activity. */
    private fun <T : Activity> start(type: Class<T>, launch: (Activity) -> Unit) =
        Robolectric.buildActivity(Activity::class.java).setup().get().let { host ->
            launch(host)
            // The intent the host started is built into the requested activity and taken through
            // setup.
            Robolectric.buildActivity(type, shadowOf(host).nextStartedActivity).setup()
        }

    private fun RecyclerView.row(position: Int): View {
        // measure(0, 0) passes UNSPECIFIED both ways. The 1000 by 4000 layout then makes the
        // requested row bound, or !! fails the test.
        measure(0, 0); layout(0, 0, 1000, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Idles first so pending fragment transactions commit. The cast fails the test if the tag does
     * not name a DialogFragment.
     */
    private fun FragmentActivity.dialogView(tag: String): View {
        shadowOf(Looper.getMainLooper()).idle()
        return (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    /** Cover tap, then image or video, then camera or gallery, as the editor's two dialogs offer them. */
    private fun CreateUserLiveActivity.pickCover(video: Boolean, camera: Boolean): Intent {
        // The cover opens a type chooser and then a source picker, each found by its tag.
        findViewById<View>(R.id.ivCover).performClick()
        dialogView("ReelTypeChooserDialogFragment").findViewById<View>(if (video) R.id.clVideoPostContainer else R.id.clImagePostContainer).performClick()
        dialogView("CameraGalleryPickerDialog").findViewById<View>(if (camera) R.id.clCameraContainer else R.id.clGalleryContainer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The picker is started for a result. The intent returned here is what receiveResult later
        // uses to deliver the result.
        return shadowOf(this).nextStartedActivityForResult.intent
    }

    /**
     * The settings give 100 starting users, a maximum of 5000 and speed 4. With 1200 followers the
     * screen must show between 300 and 400 active followers. Go Live counts 3, 2, 1 one second
     * apart and then shows the live view. There the online count starts between 100 and 200 and
     * rises at each of 12 one-second readings, with comments, joiner pictures and running likes.
     * Close finishes the screen, and after destroy no session is left.
     */
    @Test
    fun liveSimulatorCountsDownThenRunsABotSessionThatEndsOnClose() {
        SettingsManager.saveStartingLiveOnlineUsers(100)
        SettingsManager.saveMaxLiveOnlineUsers(5000)
        SettingsManager.saveLiveCommentSpeed(4)
        addUser(UserEntity(userName = "me", followers = 1200, isProfileUser = true, isCurrentUser = true))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val hub = Robolectric.buildActivity(CreateContentActivity::class.java).setup().get()
        // Row 1 of the create list is the one whose card starts LiveActivity.
        hub.findViewById<RecyclerView>(R.id.rvCreate).row(1).findViewById<View>(R.id.card).performClick()
        val controller = Robolectric.buildActivity(LiveActivity::class.java, shadowOf(hub).nextStartedActivity).setup()
        val live = controller.get()
        assertTrue(idleUntil { live.text(R.id.tvUsername) == "me" })
        val active = live.text(R.id.tvActiveFollowers)
        assertTrue(active, Regex("\\d+ followers active now").matches(active))
        // The 300..400 range is a quarter to a third of the 1200 followers.
        assertTrue(active.substringBefore(' ').toInt() in 300..400)

        live.findViewById<View>(R.id.tvGoLive).performClick()
        // 100 ms lets the first countdown value appear before it is read.
        idle(100)
        // also returns each text before the one-second idle, so the three readings are a second
        // apart.
        val countdown = (1..3).map { live.text(R.id.tvCountdown).also { idle(1000) } }
        assertEquals(listOf("3", "2", "1"), countdown)
        assertEquals(View.GONE, live.findViewById<View>(R.id.tvCountdown).visibility)
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.clAfterLiveContainer).visibility)
        // 4 s more before sampling lets the session make its first ticks.
        idle(4000)
        // At speed 4 a tick comes every 0.5 to 1 s (the engine alone waits up to 3 s at this size).
        val online = (1..12).map { idle(1000); live.text(R.id.tvOnline).filter(Char::isDigit).toLong() }
        // zipWithNext pairs each reading with the next. Every pair must rise, so a second with no
        // change fails.
        assertTrue(online.toString(), online.first() in 100..200 && online.zipWithNext().all { (a, b) -> b > a })
        assertTrue(live.findViewById<RecyclerView>(R.id.rvComments).adapter!!.itemCount > 0)
        assertTrue(live.findViewById<LinearLayout>(R.id.llUserPictureContainer).childCount > 0)
        assertTrue(live.text(R.id.tvJoined).endsWith("joined"))
        assertTrue(live.findViewById<LiveLikesView>(R.id.likesView).isRunning())

        live.findViewById<View>(R.id.ivClose1).performClick()
        assertTrue(live.isFinishing)
        // The controller is taken through destroy before the session is checked to be gone.
        controller.pause().stop().destroy()
        assertNull(PlayBotEngine.getLiveSessionUpdate())
    }

    /**
     * Likes start, and after 1.1 s one own like is shown. Its fall is paused for 100 ms and then
     * resumed. 300 ms later the first note's y must be smaller, meaning it moved up again after
     * the pause.
     */
    @Test
    fun likesRiseAgainAfterTheirFallIsPausedAndResumed() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val likes = LiveLikesView(host).also { host.setContentView(it) }
        likes.start()
        idle(1100)
        likes.showLike(1, own = true)
        likes.pauseNotesFall()
        idle(100)
        val y = firstNoteY(likes)
        likes.resumeNotesFall()
        idle(300)
        assertTrue(firstNoteY(likes) < y)
    }

    /**
     * With nothing chosen, Create asks for a video. A gallery image fills the cover and ticks
     * Live, and Create then asks for a user. Picking from the user list fills the owner. With
     * counts typed in, Create finishes and stores exactly one live with those values, the cover
     * name and no video flag.
     */
    @Test
    fun newLiveGetsAPictureAndAnOwnerFromTheUserListAndIsStored() {
        val owner = addUser(UserEntity(userName = "ann", firstName = "Ann"))
        // Passing -1 for both ids opens the editor with nothing loaded, as the first Create click
        // shows.
        val editor = start(CreateUserLiveActivity::class.java) { ActivityUtils.launchCreateUserLiveActivity(it, -1, -1, null) }.get()
        editor.findViewById<View>(R.id.tvCreate).performClick()
        assertEquals(app.getString(R.string.select_a_video), ShadowToast.getTextOfLatestToast())

        val picker = editor.pickCover(video = false, camera = false)
        // The image picker is asked for the REEL_VIDEO type even for an image cover.
        assertEquals(MediaData.ImageType.REEL_VIDEO.type, picker.getStringExtra("IMAGE_TYPE"))
        // The result carries only a file name under IMAGE_NAME. It is checked below as the stored
        // liveVideoUrl.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("IMAGE_NAME", "cover.jpg"))
        assertTrue(editor.findViewById<CheckBox>(R.id.cbLive).isChecked)
        editor.findViewById<View>(R.id.tvCreate).performClick()
        assertEquals(app.getString(R.string.select_user), ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)

        editor.findViewById<View>(R.id.tvSelectUser).performClick()
        val select = shadowOf(editor).nextStartedActivityForResult.intent
        val list = Robolectric.buildActivity(UserListActivity::class.java, select).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rvUsers)
        assertTrue(idleUntil { rows.adapter!!.itemCount == 3 })
        // Row 2 must select Ann, as the owner id and the "Ann" label below confirm.
        rows.row(2).performClick()
        // The list's result intent is delivered for the same select intent it was started with.
        shadowOf(editor).receiveResult(select, Activity.RESULT_OK, shadowOf(list).resultIntent)
        assertEquals("Ann", editor.text(R.id.tvSelectUser))

        editor.findViewById<EditText>(R.id.etWatching).setText("250")
        editor.findViewById<EditText>(R.id.etLikes).setText("1500")
        editor.findViewById<View>(R.id.tvCreate).performClick()
        assertTrue(editor.isFinishing)
        val row = DBHelper.User.getUserDataWithLive(app).await { l -> l.orEmpty().any { it.liveId > 0 } }!!.single()
        // isLiveEnabled is turned into 1 or 0 so all four values compare in one list.
        assertEquals(listOf(owner, 250L, 1500L, 1L), listOf(row.userEntity!!.userId, row.liveWatchingCount, row.liveLikesCount, if (row.isLiveEnabled) 1L else 0L))
        val stored = storedLive(row.liveId).await()!!
        assertEquals("cover.jpg", stored.liveVideoUrl)
        assertFalse(stored.isVideo)
    }

    /**
     * An existing inactive live with 40 watching and 9 likes loads into the editor, which labels
     * its button Update. A camera video from VideoEditorActivity replaces the cover and ticks
     * Live. Saving stores the path, the video flag and a thumbnail file. On reopening, the delete
     * icon shows a confirm dialog. Confirming finishes the editor, removes the user's live and
     * deletes the thumbnail.
     */
    @Test
    fun editingShowsTheLiveTakesARecordedVideoWithItsThumbnailAndDeleteAsksThenRemovesAll() {
        val owner = addUser(UserEntity(userName = "ann", firstName = "Ann"))
        val liveId = addLive(owner, watching = 40, likes = 9, isLive = false)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        var editor = start(CreateUserLiveActivity::class.java) { ActivityUtils.launchCreateUserLiveActivity(it, liveId, owner, null) }.get()
        assertTrue(idleUntil { editor.text(R.id.tvSelectUser) == "Ann" })
        assertEquals(listOf("40", "9", "Update"), listOf(editor.text(R.id.etWatching), editor.text(R.id.etLikes), editor.text(R.id.tvCreate)))
        assertFalse(editor.findViewById<CheckBox>(R.id.cbLive).isChecked)

        val recorder = editor.pickCover(video = true, camera = true)
        assertEquals(VideoEditorActivity::class.java.name, recorder.component!!.className)
        val video = File.createTempFile("clip", ".mp4")
        // The shadow retriever returns this 8 by 8 frame at time 1 for the file, so a thumbnail
        // can be made from it.
        ShadowMediaMetadataRetriever.addFrame(video.path, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        shadowOf(editor).receiveResult(recorder, Activity.RESULT_OK, Intent().putExtra("VIDEO_PATH", video.path))
        // The box is ticked only after the video result is handled, so the test waits for it.
        assertTrue(idleUntil { editor.findViewById<CheckBox>(R.id.cbLive).isChecked })
        editor.findViewById<View>(R.id.tvCreate).performClick()
        val saved = storedLive(liveId).await { it?.isVideo == true }!!
        assertEquals(video.path, saved.liveVideoUrl)
        val thumb = File(ImageHelper.getMediaDir(app, MediaData.ImageType.VIDEO_THUMB), saved.liveVideoThumbUrl!!)
        assertTrue(saved.isLive && thumb.exists())

        editor = start(CreateUserLiveActivity::class.java) { ActivityUtils.launchCreateUserLiveActivity(it, liveId, owner, null) }.get()
        assertTrue(idleUntil { editor.findViewById<View>(R.id.ivToolbarIcon1).visibility == View.VISIBLE })
        editor.findViewById<View>(R.id.ivToolbarIcon1).performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        // The editor stays open while the dialog is asking.
        assertFalse(editor.isFinishing)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.isFinishing)
        // Ann is the only user, and a liveId of 0 on her row means no live is left.
        assertTrue(idleUntil { DBHelper.User.getUserDataWithLive(app).await()!!.single().liveId == 0L })
        assertFalse(thumb.exists())
    }

    /**
     * Ann has an inactive live and Bob has none, so two rows show and the watch icon is hidden.
     * Ann's 1200 watching shows as 1.2K. Her toggle sets isLive on and then off in storage, and
     * the icon then opens UserLiveActivity. Her row opens the editor with her live and id, and
     * Bob's toggle opens it with no live id and Bob as owner.
     */
    @Test
    fun liveListTogglesALiveOpensTheEditorPerUserAndTheWatchScreen() {
        val ann = addUser(UserEntity(userName = "ann", firstName = "Ann"))
        val bob = addUser(UserEntity(userName = "bob", firstName = "Bob"))
        val liveId = addLive(ann, watching = 1200, isLive = false)
        val list = Robolectric.buildActivity(UserLiveListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rvUsers)
        assertTrue(idleUntil { rows.adapter!!.itemCount == 2 })
        assertEquals(View.GONE, list.findViewById<View>(R.id.ivToolbarIcon2).visibility)
        // 1200 is shortened to 1.2K and shown on its own line above the watching label.
        assertEquals("1.2K\n" + app.getString(R.string.watching), rows.row(0).findViewById<TextView>(R.id.tvWatching).text.toString())

        rows.row(0).findViewById<View>(R.id.tvLive).performClick()
        assertTrue(storedLive(liveId).await { it?.isLive == true }!!.isLive)
        // The icon shows only after the toggle's write, so the test waits for it.
        assertTrue(idleUntil { list.findViewById<View>(R.id.ivToolbarIcon2).visibility == View.VISIBLE })
        list.findViewById<View>(R.id.ivToolbarIcon2).performClick()
        assertEquals(UserLiveActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        rows.row(0).findViewById<View>(R.id.tvLive).performClick()
        assertFalse(storedLive(liveId).await { it?.isLive == false }!!.isLive)

        rows.row(0).performClick()
        val edit = shadowOf(list).nextStartedActivity
        assertEquals(listOf(liveId, ann), listOf(edit.getLongExtra("USER_LIVE_ENTITY_ID", -1), edit.getLongExtra("USER_ID", -1)))
        // A user without a live gets a new live with that user as owner, from its row or its toggle.
        rows.row(1).findViewById<View>(R.id.tvLive).performClick()
        val create = shadowOf(list).nextStartedActivity
        assertFalse(create.hasExtra("USER_LIVE_ENTITY_ID"))
        val editor = Robolectric.buildActivity(CreateUserLiveActivity::class.java, create).setup().get()
        assertTrue(idleUntil { editor.text(R.id.tvSelectUser) == "Bob" })
        assertEquals(bob, create.getLongExtra("USER_ID", -1))
    }

    /**
     * FragmentStateAdapter tags each page fragment "f" followed by its item id. The current page
     * is therefore found through getItemId of the current item.
     */
    private fun UserLiveActivity.page(): View {
        val pager = findViewById<ViewPager2>(R.id.viewPager)
        val id = (pager.adapter as androidx.viewpager2.adapter.FragmentStateAdapter).getItemId(pager.currentItem)
        return supportFragmentManager.findFragmentByTag("f$id")!!.requireView()
    }

    /**
     * Speed is 4, and a live has 200 watching and 7 likes. After 8 s the page must show between
     * 100 and 400 online, more than one comment, one or two joiner pictures and more than 7 likes.
     * A tap adds exactly one like, and a sent comment shows under the current user's name. Follow
     * stores isFollowing, a long press opens the editor for this live, and close finishes the
     * screen.
     */
    @Test
    fun watchingRunsTheBotSessionAndTakesLikesCommentsFollowAndLongPress() {
        SettingsManager.saveLiveCommentSpeed(4)
        addUser(UserEntity(userName = "me", firstName = "Me", isProfileUser = true, isCurrentUser = true))
        val host = addUser(UserEntity(userName = "ann", firstName = "Ann"))
        val liveId = addLive(host, watching = 200)
        val controller = start(UserLiveActivity::class.java) { ActivityUtils.launchUserLiveActivity(it) }
        val watch = controller.get()
        // Waits until the single live is paged in; idle(100) then lets its page fragment attach.
        assertTrue(idleUntil { watch.findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount == 1 })
        idle(100)
        val page = watch.page()
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("ann", "7 likes"), listOf(text(R.id.tvUsername), text(R.id.tvLikes)))
        idle(8000)
        assertTrue(text(R.id.tvOnline).filter(Char::isDigit).toLong() in 100..400)
        assertTrue(page.findViewById<RecyclerView>(R.id.rvComments).adapter!!.itemCount > 1)
        assertTrue(page.findViewById<LinearLayout>(R.id.llUserPictureContainer).childCount in 1..2)
        assertTrue(text(R.id.tvJoined).endsWith("joined"))
        assertTrue(text(R.id.tvLikes).filter(Char::isDigit).toLong() > 7)

        val likes = text(R.id.tvLikes).filter(Char::isDigit).toLong()
        val tap = page.findViewById<View>(R.id.liveTouchLikeView)
        // A DOWN and an UP at the same point, 10 ms apart, make a tap on the like layer.
        tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        tap.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertEquals(likes + 1, text(R.id.tvLikes).filter(Char::isDigit).toLong())

        page.findViewById<EditText>(R.id.etAddComment).setText("hello ann")
        page.findViewById<View>(R.id.ivSendComment).performClick()
        val comments = page.findViewById<RecyclerView>(R.id.rvComments)
        // A holder of view type 0 is created and bound by hand for the last position, so the check
        // does not depend on that row being laid out.
        val own = comments.adapter!!.let { it.createViewHolder(comments, 0).apply { it.bindViewHolder(this, it.itemCount - 1) } }.itemView
        assertEquals(listOf("me", "hello ann"), listOf(R.id.tvUserName, R.id.tvMessage).map { own.findViewById<TextView>(it).text.toString() })

        page.findViewById<View>(R.id.tvFollow).performClick()
        assertTrue(DBHelper.User.getUserLive(app, host).await { it?.isFollowing == true }!!.isFollowing)
        page.findViewById<View>(R.id.clRoot).performLongClick()
        // The long press starts the editor with this live's id.
        assertEquals(liveId, shadowOf(watch).nextStartedActivity.getLongExtra("USER_LIVE_ENTITY_ID", -1))
        page.findViewById<View>(R.id.ivClose2).performClick()
        assertTrue(watch.isFinishing)
    }

    @Test
    fun anOffScreenPageLeavesTheVisiblePageSessionRunning() {
        (1..2).forEach { addLive(addUser(UserEntity(userName = "host$it")), watching = 300) }
        // Two hosts each get a live with 300 watching. After moving to page 1 and removing the
        // page that is not resumed, the visible page must keep updating and show more than 100
        // online within 5 s.
        val watch = start(UserLiveActivity::class.java) { ActivityUtils.launchUserLiveActivity(it) }.get()
        val pager = watch.findViewById<ViewPager2>(R.id.viewPager)
        assertTrue(idleUntil { pager.adapter!!.itemCount == 2 })
        pager.setCurrentItem(1, false)
        idle(3000)
        // The pager drops a page that has left the screen by removing its fragment.
        val offScreen = watch.supportFragmentManager.fragments.single { !it.isResumed }
        // single, on the line before, fails the test unless exactly one fragment is not resumed.
        watch.supportFragmentManager.beginTransaction().remove(offScreen).commitNow()
        idle(5000)
        val online = watch.page().findViewById<TextView>(R.id.tvOnline).text.toString()
        assertTrue(online, online.filter(Char::isDigit).toLong() > 100)
    }
}
