/*
 * Tests the four bot screens: adding a bot user, listing bot users, adding a bot comment and
 * listing bot comments. Results are checked through PlayUsers, PlayComments and the
 * play_bot_settings preferences. The play_bot engine is initialised again before each test, and
 * its database is closed after. Screens are built either directly or from the intent an
 * ActivityUtils launch helper records on a host Activity. rows() waits for a list to reach a given
 * size and lays it out so its child row views can be read.
 */
package com.tellavio.socialfake.tikjoke.bots

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tellavio.library.play_bot.PlayBotEngine
import com.tellavio.library.play_bot.PlayComments
import com.tellavio.library.play_bot.PlayUsers
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.library.play_bot.models.PlayUserComment
import com.tellavio.library.play_bot.models.PlayUserComment.CommentType
import com.tellavio.library.play_bot.room.db.PlayBotDatabase
import com.tellavio.library.play_media_picker.activity.GalleryPickerActivity
import com.tellavio.library.play_media_picker.dialog.CameraGalleryPickerDialog
import com.tellavio.socialfake.tikjoke.AddBotCommentsActivity
import com.tellavio.socialfake.tikjoke.AddBotUserActivity
import com.tellavio.socialfake.tikjoke.BotCommentsActivity
import com.tellavio.socialfake.tikjoke.BotUserListActivity
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.idleUntil
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** play_bot's custom bot users and comments, added and listed through the four bot screens. */
@RunWith(RobolectricTestRunner::class)
class BotScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The engine (and its database) is a singleton: open it on this test's files.
        PlayBotEngine.deInitialize()
        PlayBotEngine.init(app)
    }

    /**
     * Closing the database after each test pairs with the deInitialize and init in the next setUp.
     */
    @After
    fun tearDown() = PlayBotDatabase.instance.close()

    /**
     * The screen is built with an explicit Intent to its own class, as a caller would start it.
     */
    private fun <T : Activity> start(type: Class<T>): T = Robolectric.buildActivity(type, Intent(app, type)).setup().get()

    /**
     * Runs the launch helper on a set-up host and builds the activity named by the intent it
     * recorded, extras included.
     */
    private fun startFrom(launch: (Activity) -> Unit): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        launch(host)
        val intent = shadowOf(host).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.rows(count: Int): RecyclerView {
        // BotUserListActivity shows rvUsers, and every other screen passed in here is read through
        // rvComments.
        val list = findViewById<RecyclerView>(if (this is BotUserListActivity) R.id.rvUsers else R.id.rvComments)
        // idleUntil waits up to its default ten seconds for the exact count, because the lists
        // load from Room off the main thread.
        assertTrue(idleUntil { list.adapter!!.itemCount == count })
        // Without measure and layout, the RecyclerView creates no children and getChildAt(0)
        // returns null. 1000 by 3000 pixels gives the rows room.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return list
    }

    /**
     * followCount 1500 and followingCount 20 are the values the list row shows through
     * formatNumberAsReadableFormat.
     */
    private fun user(name: String) =
        PlayUser(0, userName = name, name = name, dob = null, pic = null, isActive = true, followCount = 1500, followingCount = 20)

    @Test
    fun addBotUserPicksPictureDrawsOrResetsCountsAndSaves() {
        val screen = start(AddBotUserActivity::class.java)
        // Saving with empty fields shows the error toast and stores no user.
        screen.click(R.id.tvSave)
        assertEquals(screen.getString(R.string.add_bot_user_error), ShadowToast.getTextOfLatestToast())
        assertTrue(PlayUsers.getCustomUsers().isEmpty())

        screen.click(R.id.ivProfilePic)
        // Idling commits the picker DialogFragment so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = screen.supportFragmentManager.findFragmentByTag("CameraGalleryPickerDialog") as CameraGalleryPickerDialog
        dialog.requireView().findViewById<View>(R.id.clGalleryContainer).performClick()
        // The gallery option starts GalleryPickerActivity for a result, with IMAGE_TYPE BotProfile
        // and the GALLERY intent type.
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(GalleryPickerActivity::class.java.name, pick.component!!.className)
        assertEquals("BotProfile", pick.getStringExtra("IMAGE_TYPE"))
        assertEquals(GalleryPickerActivity.GALLERY, pick.getIntExtra(GalleryPickerActivity.INTENT_TYPE, -1))
        // The result's IMAGE_NAME bot.jpg is what the saved user later holds as profilePicPath.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("IMAGE_NAME", "bot.jpg"))

        // The reset button sets followers to 0. The random button fills following with a value
        // between 100 and 1,000,000, which the typed 42 then replaces.
        screen.click(R.id.ivResetFollowers)
        assertEquals("0", screen.text(R.id.etFollowers))
        screen.click(R.id.ivRandomFollowing)
        assertTrue(screen.text(R.id.etFollowing).toLong() in 100..1_000_000)
        screen.type(R.id.etFollowing, "42")
        screen.type(R.id.etUserName, "amy.bot")
        screen.type(R.id.etName, "Amy")
        screen.click(R.id.tvSave)

        // single() fails unless exactly one custom user was saved. After saving, the name fields
        // are cleared.
        val saved = PlayUsers.getCustomUsers().single()
        assertEquals(listOf("amy.bot", "Amy", "bot.jpg"), listOf(saved.userName, saved.name, saved.profilePicPath))
        assertEquals(0L to 42L, saved.followers to saved.following)
        assertEquals("" to "", screen.text(R.id.etUserName) to screen.text(R.id.etName))
    }

    @Test
    fun botUserListShowsDeletesRefreshesAndAllowsBotUsersBelowTen() {
        // Eleven users are stored, bot0 to bot10, one more than the ten at which the allow flag
        // starts to matter.
        repeat(11) { PlayUsers.addUserToDB(app, user("bot$it")) }
        val screen = startFrom { ActivityUtils.launchBotUserListActivity(it) }
        // The first row is bot0, the first user inserted.
        val row = screen.rows(11).getChildAt(0)
        assertEquals("bot0", row.findViewById<TextView>(R.id.tvUserName).text)
        assertEquals(formatNumberAsReadableFormat(1500), row.findViewById<TextView>(R.id.tvFollowers).text)
        assertEquals(formatNumberAsReadableFormat(20), row.findViewById<TextView>(R.id.tvFollowing).text)

        val prefs = app.getSharedPreferences("play_bot_settings", Context.MODE_PRIVATE)
        // Going from 11 to 10 users leaves allow_bot_users unwritten. Deleting once more, from 10
        // to 9, writes it as true.
        row.findViewById<View>(R.id.ivDelete).performClick()
        assertFalse(prefs.contains("allow_bot_users"))  // ten remain
        // rows(10) waits for the list to show the first delete before the next row is deleted.
        screen.rows(10).getChildAt(0).findViewById<View>(R.id.ivDelete).performClick()
        assertTrue(prefs.getBoolean("allow_bot_users", false))
        assertEquals(9, PlayUsers.getCustomUsers().size)

        PlayUsers.addUserToDB(app, user("late"))
        // SwipeRefreshLayout offers no public getter for its listener, so reflection reads
        // mListener and calls onRefresh directly.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(screen.findViewById(R.id.swipeRefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // After the refresh the list shows ten rows: the nine that remained plus late.
        screen.rows(10)
    }

    @Test
    fun addBotCommentSavesAPostOrLiveComment() {
        val screen = start(AddBotCommentsActivity::class.java)
        // Saving an empty comment shows the error toast.
        screen.click(R.id.tvSave)
        assertEquals(screen.getString(R.string.add_bot_comment_error), ShadowToast.getTextOfLatestToast())

        screen.type(R.id.etComment, "great post")
        // With no radio button changed, the comment is saved as a post comment, and the field is
        // cleared afterwards.
        screen.click(R.id.tvSave)
        assertEquals("", screen.text(R.id.etComment))
        screen.findViewById<RadioButton>(R.id.rbLiveComment).isChecked = true
        screen.type(R.id.etComment, "hi live")
        screen.click(R.id.tvSave)

        // Each comment ends up only in the list for the type that was checked when it was saved.
        assertEquals(listOf("great post"), PlayComments.getCustomPostComments().map { it.comment })
        assertEquals(listOf("hi live"), PlayComments.getCustomLiveComments().map { it.comment })
    }

    /** The comments list as the app opens it, over one post comment and two live ones. */
    private fun commentsScreen(): Activity {
        PlayComments.addUserCommentToDB(app, PlayUserComment(0L, "post one", CommentType.COMMENT))
        PlayComments.addUserCommentToDB(app, PlayUserComment(0L, "live one", CommentType.LIVE_COMMENT))
        PlayComments.addUserCommentToDB(app, PlayUserComment(0L, "live two", CommentType.LIVE_COMMENT))
        // The list is opened through ActivityUtils' helper, as the app opens it.
        return startFrom { ActivityUtils.launchBotCommentsActivity(it) }
    }

    @Test
    fun botCommentsListShowsPostOrLiveAndDeletes() {
        val screen = commentsScreen()
        // The list shows post comments first, and only one exists.
        assertEquals("post one", screen.rows(1).getChildAt(0).findViewById<TextView>(R.id.tvComment).text)

        // Checking the live button switches the list to the two live comments.
        screen.findViewById<RadioButton>(R.id.rbLiveComment).isChecked = true
        val live = screen.rows(2)
        assertEquals("live one", live.getChildAt(0).findViewById<TextView>(R.id.tvComment).text)
        // Deleting the first live row removes live one and leaves the post comment alone.
        live.getChildAt(0).findViewById<View>(R.id.ivDelete).performClick()
        screen.rows(1)
        assertEquals(listOf("live two"), PlayComments.getCustomLiveComments().map { it.comment })
        assertEquals(1, PlayComments.getCustomPostComments().size)
    }

    @Test
    fun botCommentsSwitchBackToPostLoadsPostCommentsOnce() {
        val screen = commentsScreen()
        screen.findViewById<RadioButton>(R.id.rbLiveComment).isChecked = true
        val list = screen.rows(2)
        // shown records the item count at each full onChanged notification after the switch back
        // to post comments.
        val shown = mutableListOf<Int>()
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { shown += list.adapter!!.itemCount }
        })
        screen.findViewById<RadioButton>(R.id.rbPostComment).isChecked = true
        // idleUntil waits up to one second for a second notification. Its result is not asserted,
        // so an empty wait still falls through to the check.
        idleUntil(1_000) { shown.size > 1 }
        // Exactly one change showing one item is expected. A repeated load would add a second
        // entry to shown.
        assertEquals(listOf(1), shown)
    }
}
