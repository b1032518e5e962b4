/*
 * Robolectric tests for users and contacts: creating and editing users, the contacts list, the Me
 * tab with its account switcher and dynamic counts, user profiles, and the followers/following
 * pager. Users and reels are written through DBHelper and read back from its live queries through
 * awaitValue with a predicate; idleUntil and idle advance the main looper until screens show the
 * changes. reset runs before and after every test. It clears the database, UserManager's current
 * user and SettingsManager's static settings cache, so no account or setting leaks from one test
 * into the next.
 */
package com.tellavio.socialfake.tikjoke.users

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.*
import com.tellavio.socialfake.tikjoke.dialogs.EditTextDialog
import com.tellavio.socialfake.tikjoke.dialogs.ProfileUsersDialogFragment
import com.tellavio.socialfake.tikjoke.fragments.MeFragment
import com.tellavio.socialfake.tikjoke.managers.SettingsManager
import com.tellavio.socialfake.tikjoke.managers.UserManager
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.ImageHelper
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class UsersTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the blank host Activity is built only by tests that launch through ActivityUtils,
     * and once per test instance.
     */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun setUp() = reset()

    @After
    fun tearDown() = reset()

    private fun reset() {
        resetDatabase()
        // Drops the current user held in UserManager so screens don't show a user from an earlier
        // test.
        UserManager.getInstance().currentUser = null
        SettingsManager::class.java.getDeclaredField("settingData").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Runs main-looper tasks due within ms of simulated time; the default 100 ms settles clicks,
     * and long values such as 11_000 let timers fire.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The insert writes the generated id back into the passed entity; add asserts that this
     * happens and returns that same entity, so callers can read userId.
     */
    private fun add(user: UserEntity) = user.also {
        DBHelper.User.addUser(context, it, null)
        assertTrue(idleUntil { it.userId != 0L })
    }

    /**
     * Profile and current user with following 3, followers 7 and likes 9; later checks rely on
     * these, e.g. 7 + 9 = 16 in the dynamic count test.
     */
    private fun me() = add(UserEntity(userName = "me", firstName = "Me", bio = "my bio", following = 3, followers = 7,
        likes = 9, isProfileUser = true, isCurrentUser = true))

    private fun users() = DBHelper.User.getUsersLive(context).awaitValue { it != null }!!

    /**
     * done lets the caller wait for one specific stored state, such as a new first name, rather
     * than the first non-null row.
     */
    private fun stored(id: Long, done: (UserEntity) -> Boolean) =
        DBHelper.User.getUserLive(context, id).awaitValue { it != null && done(it) }!!

    /** An image reel of [userId] whose picture exists, as the grid shows only stored files. */
    private fun addReel(userId: Long) {
        ImageHelper.getFilePath(context, "r$userId.jpg", null, MediaData.ImageType.REEL_VIDEO, true)
        DBHelper.Reels.addReel(context, ReelsEntity(refUserId = userId, reelType = ReelsEntity.ReelType.IMAGE,
            reelUrl = "r$userId.jpg", date = Date()))
        // Returns once the user's reel list is non-empty, so the grid has something to show when
        // it loads.
        DBHelper.Reels.getReelsLive(context, userId).awaitValue { !it.isNullOrEmpty() }
    }

    /**
     * Builds the activity class named by the intent's component with that intent, then idles 100
     * ms so initial loads settle.
     */
    private fun open(intent: Intent): AppCompatActivity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /**
     * Consumes the next started intent and fails the test if there was none.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity.also { assertNotNull(it) }

    private fun rows(activity: Activity, list: Int) = rows(activity.findViewById<RecyclerView>(list))

    /**
     * Waits until the adapter has items, then lays the list out in 1000x5000 so views exist. It
     * returns only the laid-out children, which can be fewer than the adapter's item count.
     */
    private fun rows(rv: RecyclerView): List<View> {
        assertTrue(idleUntil { (rv.adapter?.itemCount ?: 0) > 0 })
        rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AppCompatActivity.edit(field: Int, text: String) {
        findViewById<View>(field).performClick()
        idle()
        // The edit dialog is a fragment tagged with EditTextDialog's simple class name; tvPositive
        // confirms it.
        val dialog = supportFragmentManager.findFragmentByTag(EditTextDialog::class.java.simpleName)!!.requireView()
        dialog.findViewById<EditText>(R.id.etText).setText(text)
        dialog.findViewById<View>(R.id.tvPositive).performClick()
        idle()
    }

    private fun AppCompatActivity.pick(field: Int, name: String) {
        findViewById<View>(field).performClick()
        idle() // camera or gallery is asked first
        // Chooses the gallery, which the screen starts for a result.
        supportFragmentManager.findFragmentByTag("CameraGalleryPickerDialog")!!.requireView().findViewById<View>(R.id.clGalleryContainer).performClick()
        val request = shadowOf(this).nextStartedActivityForResult
        // Answers that request with IMAGE_NAME set to name; this name is what the user entity
        // stores as the picture.
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("IMAGE_NAME", name))
    }

    private fun tabs(activity: Activity) = activity.findViewById<TabLayout>(R.id.tab).let { tab ->
        (0 until tab.tabCount).map { tab.getTabAt(it)!!.text.toString() }
    }

    @Test
    fun profileEditStoresNamesPicturesCountsAndVerified() {
        val me = me()
        // Reading images needs READ_MEDIA_IMAGES from API 33 on and READ_EXTERNAL_STORAGE below
        // it.
        shadowOf(context).grantPermissions(if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
            else Manifest.permission.READ_EXTERNAL_STORAGE)
        // Passing an existing user opens the screen in edit mode, prefilled from that user.
        ActivityUtils.launchCreateProfileUserActivity(host, me)
        val create = open(started(host))
        assertEquals("Me", create.text(R.id.tvName))
        assertEquals("7", create.findViewById<EditText>(R.id.etFollowers).text.toString())

        create.edit(R.id.tvName, "New Me")
        // The entered user name "NewMe" is saved lowercased as "newme".
        create.edit(R.id.tvUserName, "NewMe")
        create.edit(R.id.tvBio, "new bio")
        create.pick(R.id.clProfileImage, "p.jpg")
        create.pick(R.id.tvChangeAlbum, "a.jpg")
        create.findViewById<EditText>(R.id.etFollowers).setText("42000")
        // Typing into the followers field updates the label straight away, with 42000 shown as
        // "42K".
        assertEquals("42K", create.text(R.id.tvFollowers))
        create.findViewById<SwitchCompat>(R.id.swVerified).isChecked = true
        // The toolbar check saves and finishes the screen.
        create.findViewById<View>(R.id.ivToolbarIcon1).performClick()
        assertTrue(create.isFinishing)

        val saved = stored(me.userId) { it.firstName == "New Me" }
        // Compared as a whole entity, so any field that saving changed unexpectedly fails the
        // test; the two picture names come from pick.
        assertEquals(UserEntity(me.userId, 0, "newme", "New Me", "new bio", "p.jpg", "a.jpg", true, true, true,
            false, 42000, 3, 9), saved)
        // Editing updated the existing row instead of inserting a second one.
        assertEquals(1, users().size)
    }

    @Test
    fun emptyNameOrUserNameGivesItsMessageAndStoresNothing() {
        // A null user opens the screen for creating a new user.
        ActivityUtils.launchCreateProfileUserActivity(host, null)
        val create = open(started(host))
        val check = create.findViewById<View>(R.id.ivToolbarIcon1)
        // The name is checked first, so the user-name alert appears only once a name is set.
        check.performClick()
        assertEquals(context.getString(R.string.alert_enter_name), ShadowToast.getTextOfLatestToast())
        create.edit(R.id.tvName, "Me")
        check.performClick()
        assertEquals(context.getString(R.string.alert_enter_username), ShadowToast.getTextOfLatestToast())
        assertFalse(create.isFinishing)
        // Lets any pending insert run before checking that nothing was stored.
        idle()
        assertTrue(users().isEmpty())
    }

    @Test
    fun contactsAreCreatedListedEditedDeletedAndSelected() {
        val me = me()
        val createContent = open(Intent(context, CreateContentActivity::class.java))
        // Finds a card by the id in its ContentCreationData tag; it lays the list out again on
        // every call.
        fun card(id: Int) = rows(createContent, R.id.rvCreate).first { (it.tag as CreateContentActivity.ContentCreationData).id == id }
        card(R.id.create_user).performClick()
        val create = open(started(createContent))
        create.edit(R.id.tvName, "Bob")
        create.edit(R.id.tvUserName, "bob")
        create.findViewById<View>(R.id.ivToolbarIcon1).performClick()
        // Waits for the second row, since the insert completes after the save click.
        val bob = DBHelper.User.getUsersLive(context).awaitValue { it?.size == 2 }!!.first { it.userName == "bob" }
        // A user made from the create-content screen is a contact: neither a profile user nor
        // current, and me stays current.
        assertFalse(bob.isProfileUser || bob.isCurrentUser)
        assertTrue(stored(me.userId) { true }.isCurrentUser)

        card(R.id.user_list).performClick()
        val list = open(started(createContent))
        val shown = rows(list, R.id.rvUsers)
        // Section headers are untagged TextViews, and user rows carry their UserEntity as tag.
        assertEquals(listOf("Users", "me", "Contacts", "bob"),
            shown.map { (it.tag as? UserEntity)?.userName ?: (it as TextView).text.toString() })
        val (meRow, bobRow) = shown.filter { it.tag is UserEntity }
        // The profile user's row hides delete, so only contacts can be removed here.
        assertEquals(View.GONE, meRow.findViewById<View>(R.id.ivDelete).visibility)
        bobRow.findViewById<View>(R.id.ivEdit).performClick()
        val edit = started(list)
        assertEquals(bob.userId, edit.getParcelableExtra<UserEntity>("USER")!!.userId)
        // Editing a contact passes the user under "USER" together with the contact type.
        assertEquals(CreateUserActivity.CONTACT_TYPE_CONTACT_USER, edit.getIntExtra(CreateUserActivity.CONTACT_TYPE, 0))

        bobRow.findViewById<View>(R.id.ivDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the delete dialog leaves only me in the database.
        assertEquals(listOf(me.userId), DBHelper.User.getUsersLive(context).awaitValue { it?.size == 1 }!!.map { it.userId })

        val reels = open(Intent(context, CreateReelsActivity::class.java))
        reels.findViewById<View>(R.id.tvSelectUser).performClick()
        // User selection is started for a result, and its intent is built here as its own
        // activity.
        val select = open(shadowOf(reels).nextStartedActivityForResult.intent)
        rows(select, R.id.rvUsers).first { it.tag is UserEntity }.performClick()
        assertTrue(select.isFinishing)
        // Picking the first user row finishes with a result carrying that user under USER_ENTITY;
        // me is the only user left.
        assertEquals(me.userId, shadowOf(select).resultIntent.getParcelableExtra<UserEntity>("USER_ENTITY")!!.userId)
    }

    private fun openMe(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the Me tab shows MeFragment inside the nav host.
        main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_me
        idle()
        return main
    }

    /** The Me tab's account switcher, opened from the title: its rows. */
    private fun switcher(main: MainActivity): List<View> {
        main.findViewById<View>(R.id.tvTitle).performClick()
        idle()
        // MeFragment is the nav host's primary navigation fragment, and the switcher sheet lives
        // in MeFragment's child fragment manager.
        val me = (main.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
            .childFragmentManager.primaryNavigationFragment as MeFragment)
        val sheet = me.childFragmentManager.findFragmentByTag(ProfileUsersDialogFragment::class.java.simpleName)!!
        return rows(sheet.requireView().findViewById(R.id.rvUsers))
    }

    @Test
    fun meTabShowsTheCurrentUserAndOpensFollowersEditingAndTheAccountSwitcher() {
        // Dynamic counts are turned off so followers stay at 7 while the labels are checked.
        SettingsManager.saveIsDynamicFollowersEnabled(false)
        SettingsManager.saveIsDynamicLikesEnabled(false)
        val me = me()
        addReel(me.userId)
        val work = add(UserEntity(userName = "work", firstName = "Work", isProfileUser = true))
        val main = openMe()
        assertTrue(idleUntil { main.text(R.id.tvName) == "Me" })
        assertEquals("@me", main.text(R.id.tvUserName))
        assertEquals("my bio", main.text(R.id.tvBio))
        // The followers label is the number, a newline, then the followers string.
        assertEquals("7\n" + context.getString(R.string.followers), main.text(R.id.tvFollowers))
        assertEquals(listOf("Videos", "Private", "Liked"), tabs(main))
        assertEquals(1, rows(main, R.id.rvPosts).size)

        main.findViewById<View>(R.id.tvFollowers).performClick()
        started(main).let {
            assertEquals(me.userId, it.getLongExtra("USER_ID", 0))
            // Followers open FollowersFollowingActivity for this user id, with the followers tab
            // selected.
            assertEquals(FollowersFollowingActivity.FOLLOWERS_FRAGMENT, it.getIntExtra(FollowersFollowingActivity.SELECT_FRAGMENT, -1))
        }
        main.findViewById<View>(R.id.ivToolbarIcon1).performClick()
        assertEquals(me.userId, started(main).getParcelableExtra<UserEntity>("USER")!!.userId)

        val accounts = switcher(main)
        // Only profile users are listed, me then work, followed by an untagged add-account row.
        assertEquals(listOf("me", "work", null), accounts.map { (it.tag as? UserEntity)?.userName })
        accounts[1].performClick()
        assertTrue(idleUntil { main.text(R.id.tvName) == "Work" })
        assertTrue(stored(work.userId) { it.isCurrentUser }.isCurrentUser)
        // Switching moves the current flag in the database from me to work, not just on screen.
        assertFalse(stored(me.userId) { !it.isCurrentUser }.isCurrentUser)

        switcher(main).last().performClick()
        val add = started(main)
        assertNull(add.getParcelableExtra<UserEntity>("USER"))
        // The add row opens user creation with no user and the profile user contact type.
        assertEquals(CreateUserActivity.CONTACT_TYPE_PROFILE_USER, add.getIntExtra(CreateUserActivity.CONTACT_TYPE, 0))
    }

    @Test
    fun meTabShowsTheNewAccountsVideosAfterASwitch() {
        val me = me()
        repeat(2) { addReel(me.userId) }
        val work = add(UserEntity(userName = "work", firstName = "Work", isProfileUser = true))
        addReel(work.userId)
        val main = openMe()
        assertEquals(2, rows(main, R.id.rvPosts).size)
        switcher(main)[1].performClick()
        assertTrue(idleUntil { main.text(R.id.tvName) == "Work" })
        // After the switch the grid shows work's single reel instead of me's two.
        assertEquals(1, rows(main, R.id.rvPosts).size)
    }

    @Test
    fun accountSwitcherScrolledToItsEndStillOffersToAddAnAccount() {
        me()
        // 15 more profile users plus me make 16 accounts, and with the add row 17 items, at
        // positions 0 to 16.
        repeat(15) { add(UserEntity(userName = "u$it", isProfileUser = true)) }
        val main = openMe()
        main.findViewById<View>(R.id.tvTitle).performClick()
        idle()
        val sheet = ((main.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager
            .primaryNavigationFragment as MeFragment).childFragmentManager.findFragmentByTag(ProfileUsersDialogFragment::class.java.simpleName)!!)
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rvUsers)
        // Waits until all 17 items are in the adapter while at most 16 rows are laid out, so the
        // add row can start off screen.
        assertTrue(idleUntil { list.adapter?.itemCount == 17 && list.childCount in 1..16 })
        list.scrollBy(0, 100_000)
        // Scrolling far past the end brings position 16, the untagged add row, into view.
        val addRow = list.findViewHolderForAdapterPosition(16)!!.itemView
        assertNull(addRow.tag)
        addRow.performClick()
        assertEquals(CreateUserActivity.CONTACT_TYPE_PROFILE_USER, started(main).getIntExtra(CreateUserActivity.CONTACT_TYPE, 0))
    }

    @Test
    fun dynamicCountsGrowEvery5sOnlyWhileMeIsShown() {
        SettingsManager.saveIsDynamicFollowersEnabled(true)
        SettingsManager.saveIsDynamicLikesEnabled(true)
        val me = me()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 11 s on the default tab leaves the stored followers at 7.
        idle(11_000)
        assertEquals(7L, stored(me.userId) { true }.followers)

        main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_me
        // With Me shown, 11 s covers at least two 5 s ticks.
        idle(11_000)
        val grown = UserManager.getInstance().currentUser
        // More than 16, the starting 7 followers plus 9 likes, means at least one count grew.
        assertTrue(grown.followers + grown.likes > 16)
        // Waits until the stored row matches the grown values held by UserManager.
        stored(me.userId) { it.followers == grown.followers && it.likes == grown.likes }
        // The label uses the same number formatting as formatNumberAsReadableFormat.
        val shown = "${formatNumberAsReadableFormat(grown.followers)}\n${context.getString(R.string.followers)}"
        assertTrue(idleUntil { main.text(R.id.tvFollowers) == shown })
    }

    @Test
    fun storedUserProfileShowsPostsAndBotProfileAGridAndFollowThenMessage() {
        val bob = add(UserEntity(userName = "bob", firstName = "Bob", followers = 5))
        addReel(bob.userId)
        ActivityUtils.launchUserProfileActivity(host, bob.userId)
        val profile = open(started(host))
        assertTrue(idleUntil { profile.text(R.id.tvName) == "Bob" })
        assertEquals(1, rows(profile, R.id.rvPosts).size)
        // A stored user's profile hides the follow button.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.tvFollow).visibility)

        ActivityUtils.launchUserProfileActivity(host, PlayUser("amy", "Amy", null, false, followers = 10, following = 20))
        val bot = open(started(host))
        assertEquals("@amy", bot.text(R.id.tvUserName))
        val grid = bot.findViewById<RecyclerView>(R.id.rvPosts)
        assertTrue(idleUntil { grid.adapter != null })
        val follow = bot.findViewById<TextView>(R.id.tvFollow)
        assertEquals(context.getString(R.string.follow), follow.text)
        follow.performClick()
        // The first click follows and turns the button into Message; the second opens a private
        // chat with the PlayUser passed along.
        assertEquals(context.getString(R.string.message), follow.text)
        follow.performClick()
        val chat = started(bot)
        assertEquals(PrivateChatActivity::class.java.name, chat.component?.className)
        assertEquals("amy", chat.getParcelableExtra<PlayUser>("PLAY_USER")!!.userName)
    }

    @Test
    fun followersFollowingShowsTheAskedTabKeepsItOnUpdatesAndFollowsThenMessages() {
        val me = me()
        val stored = open(Intent(context, FollowersFollowingActivity::class.java).putExtra("USER_ID", me.userId)
            .putExtra(FollowersFollowingActivity.SELECT_FRAGMENT, FollowersFollowingActivity.FOLLOWERS_FRAGMENT))
        val pager = stored.findViewById<ViewPager>(R.id.viewPager)
        assertTrue(idleUntil { pager.adapter != null })
        // Item 1 is the followers tab, since the tab order is Following then Followers.
        assertEquals(1, pager.currentItem)
        assertEquals(listOf("Following 3", "Followers 7"), tabs(stored))
        val adapter = pager.adapter
        // A database update to the followers count refreshes the tab title, and the same adapter
        // and selected tab stay in place.
        DBHelper.User.updateUser(context, me.copy(followers = 8))
        assertTrue(idleUntil { tabs(stored)[1] == "Followers 8" })
        assertSame(adapter, pager.adapter)
        assertEquals(1, pager.currentItem)

        val bot = open(Intent(context, FollowersFollowingActivity::class.java)
            .putExtra("PLAY_USER", PlayUser("amy", "Amy", null, false, followers = 10, following = 20))
            .putExtra(FollowersFollowingActivity.SELECT_FRAGMENT, FollowersFollowingActivity.FOLLOWERS_FRAGMENT))
        assertEquals(1, bot.findViewById<ViewPager>(R.id.viewPager).currentItem)
        // A PlayUser profile shows its user name as the title.
        assertEquals("amy", bot.text(R.id.tvTitle))
        val row = rows(bot, R.id.rvUsers).first()
        val button = row.findViewById<TextView>(R.id.tvFollow)
        assertEquals(context.getString(R.string.follow), button.text)
        button.performClick()
        idle()
        // The rows are read again after the click, since the button text is checked on the row as
        // it stands after idling.
        assertEquals(context.getString(R.string.message), rows(bot, R.id.rvUsers).first().findViewById<TextView>(R.id.tvFollow).text)
        rows(bot, R.id.rvUsers).first().findViewById<View>(R.id.tvFollow).performClick()
        assertEquals(PrivateChatActivity::class.java.name, started(bot).component?.className)
        // The row view taken before following still opens UserProfileActivity when clicked.
        row.performClick()
        assertEquals(UserProfileActivity::class.java.name, started(bot).component?.className)
    }
}
