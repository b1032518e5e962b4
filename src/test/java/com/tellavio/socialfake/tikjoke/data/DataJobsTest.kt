/*
 * Tests DBHelper's writes and LiveData queries for users, contacts, reels, reel comments and lives
 * against a real Room database under Robolectric. The application is set to a plain Application,
 * so the app's own Application class does not run. Each write goes through DBHelper, and each
 * result is read back with await, which waits for an emission that passes a check. UserManager's
 * current user is cleared before each test. After each test the database is closed and the
 * DBManager singleton is dropped, so the next test opens a new one.
 */
package com.tellavio.socialfake.tikjoke.data

import android.app.Application
import android.os.Looper.getMainLooper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.tellavio.socialfake.tikjoke.managers.UserManager
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.db.DBManager
import com.tellavio.socialfake.tikjoke.room.entities.ReelsCommentsEntity
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserLiveEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Date

/**
 * Observes until an emission passes the check. Writes go through DBHelper's background thread and
 * Room posts the new rows to the main looper, so this idles the looper while it waits.
 */
fun <T> LiveData<T>.await(check: (T?) -> Boolean = { it != null }): T? {
    // emitted is kept apart from value, so a null emission still counts. This lets await { true }
    // return null when a query finds no row.
    var emitted = false
    var value: T? = null
    val observer = Observer<T> { emitted = true; value = it }
    // observeForever keeps the LiveData active without a lifecycle owner, and finally removes the
    // observer even when the assertion fails.
    observeForever(observer)
    try {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Idling first delivers values that Room posted to the main looper. Only the latest
            // emission is checked, and earlier ones are overwritten.
            shadowOf(getMainLooper()).idle()
            if (emitted && check(value)) return value
            // Once the ten-second deadline has passed, the test fails with no matching emission.
            assertTrue("no matching emission", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    } finally {
        removeObserver(observer)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataJobsTest {
    /**
     * The getter reads the current application each time it is used.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // UserManager is a singleton, so a current user from an earlier test would otherwise carry
        // over.
        UserManager.getInstance().currentUser = null
    }

    @After
    fun tearDown() {
        // The database is closed before INSTANCE is cleared. Done the other way, getInstance would
        // first create a new manager.
        DBManager.getInstance(ctx).getDatabase().close()
        DBManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun profileUser(name: String) =
        UserEntity(userName = name, isProfileUser = true, isCurrentUser = true)

    /**
     * This waits until the stored row appears and returns the userId Room assigned to it. If two
     * users share a name, the first match is returned.
     */
    private fun addUserAndGetId(user: UserEntity): Long {
        DBHelper.User.addUser(ctx, user, null)
        return DBHelper.User.getUsersLive(ctx).await { list -> list!!.any { it.userName == user.userName } }!!
            .first { it.userName == user.userName }.userId
    }

    @Test
    fun secondProfileUserBecomesTheOnlyCurrentOneWithItsStoredId() {
        DBHelper.User.addUser(ctx, profileUser("first"), null)
        DBHelper.User.addUser(ctx, profileUser("second"), null)

        // Once both profile users are stored, exactly one is current, the second one. UserManager
        // and getCurrentUserLive both report its id.
        val users = DBHelper.User.getUsersLive(ctx, true).await { it!!.size == 2 }!!
        val current = users.single { it.isCurrentUser }
        assertEquals("second", current.userName)
        assertEquals(current.userId, UserManager.getInstance().currentUser!!.userId)
        assertEquals(current.userId, DBHelper.User.getCurrentUserLive(ctx).await()!!.userId)
    }

    @Test
    fun userManagerSwitchesTheStoredCurrentUser() {
        addUserAndGetId(profileUser("first"))
        addUserAndGetId(profileUser("second"))
        val first = DBHelper.User.getUsersLive(ctx, true).await()!!.first { it.userName == "first" }

        // Switching to the first user has to change the stored flag, which the next await waits
        // for.
        UserManager.getInstance().setCurrentUser(ctx, first)

        val users = DBHelper.User.getUsersLive(ctx, true).await { list -> list!!.first { it.userName == "first" }.isCurrentUser }!!
        assertEquals("first", users.single { it.isCurrentUser }.userName)
        // With users set, getCurrentUser returns the first user's id.
        UserManager.getInstance().users = users
        assertEquals(first.userId, UserManager.instance.getCurrentUser()!!.userId)
    }

    @Test
    fun contactIsAddedUpdatedFollowedAndDeleted() {
        val owner = profileUser("owner")
        val contact = UserEntity(userName = "friend")
        // The owner is added with one contact. getUsersLive(false) then lists only the contact,
        // whose refUserId points at the owner and which is not current.
        DBHelper.User.addUser(ctx, owner, listOf(contact))
        val stored = DBHelper.User.getUsersLive(ctx, false).await { it!!.isNotEmpty() }!!.single()
        assertEquals(owner.userId, stored.refUserId)
        assertFalse(stored.isCurrentUser)

        stored.bio = "hello"
        DBHelper.User.updateUser(ctx, stored)
        // The wait lasts until the updated row with its bio is emitted.
        assertEquals("hello", DBHelper.User.getUserLive(ctx, stored.userId).await { it?.bio != null }!!.bio)

        // Following and unfollowing flip isFollowing, and each await holds until the new value is
        // seen.
        DBHelper.User.followUser(ctx, stored.userId, true)
        DBHelper.User.getUserLive(ctx, stored.userId).await { it!!.isFollowing }
        DBHelper.User.followUser(ctx, stored.userId, false)
        DBHelper.User.getUserLive(ctx, stored.userId).await { !it!!.isFollowing }

        DBHelper.User.deleteUser(ctx, stored)
        DBHelper.User.getUsersLive(ctx, false).await { it!!.isEmpty() }
    }

    @Test
    fun reelsComeNewestFirstWithOwnerAndCommentsAndCanBeLikedAndDeleted() {
        val annId = addUserAndGetId(UserEntity(userName = "ann", profilePic = "ann.png", isVerified = true))
        val bobId = addUserAndGetId(UserEntity(userName = "bob"))
        // The dates are milliseconds since the epoch, so the reel at 2000 is newer than the one at
        // 1000.
        DBHelper.Reels.addReel(ctx, ReelsEntity(refUserId = annId, reelDescription = "old", date = Date(1000)))
        DBHelper.Reels.addReel(ctx, ReelsEntity(refUserId = bobId, reelDescription = "new", date = Date(2000)))

        val reels = DBHelper.Reels.getReelsLive(ctx).await { it!!.size == 2 }!!
        // Newest first: the reel dated 2000 comes before the one dated 1000.
        assertEquals(listOf("new", "old"), reels.map { it.reelsEntity!!.reelDescription })
        val old = reels[1]
        // Each reel row carries its owner's name, picture and verified flag.
        assertEquals("ann", old.userDisplayName)
        assertEquals("ann.png", old.userDisplayImage)
        assertTrue(old.isUserVerified)
        assertFalse(reels[0].isUserVerified)
        val oldId = old.reelsEntity!!.reelId

        DBHelper.ReelComment.addReelCommentEntity(ctx, ReelsCommentsEntity(refReelId = oldId, refUserId = bobId, comment = "nice"))
        // getReelDataLive returns a nullable LiveData. reels[0] is the earlier snapshot of the
        // other reel and has no comments.
        val withComment = DBHelper.Reels.getReelDataLive(ctx, oldId)!!.await { it!!.commentsEntities!!.isNotEmpty() }!!
        assertEquals("nice", withComment.commentsEntities!!.single().comment)
        assertTrue(reels[0].commentsEntities!!.isEmpty())

        DBHelper.Reels.updateYouLiked(ctx, oldId, true)
        DBHelper.Reels.getReelLive(ctx, oldId).await { it!!.youLiked }
        DBHelper.Reels.updateYouLiked(ctx, oldId, false)
        DBHelper.Reels.getReelLive(ctx, oldId).await { !it!!.youLiked }

        DBHelper.Reels.deleteReel(ctx, old.reelsEntity!!)
        // Bob's reel still exists, so an empty result shows that getReelsLive with annId lists
        // only Ann's reels.
        assertEquals(emptyList<ReelsEntity>(), DBHelper.Reels.getReelsLive(ctx, annId).await { it!!.isEmpty() })
    }

    @Test
    fun reelCommentsCarryTheCommentersNameAndPicture() {
        val bobId = addUserAndGetId(UserEntity(userName = "bob", profilePic = "bob.png"))
        // Reels 7 and 8 are never stored as reels, because comments are kept by refReelId alone.
        DBHelper.ReelComment.addReelCommentEntity(ctx, ReelsCommentsEntity(refReelId = 7, refUserId = bobId, comment = "one"))
        DBHelper.ReelComment.addReelCommentEntity(ctx, ReelsCommentsEntity(refReelId = 7, refUserId = bobId, comment = "two"))
        DBHelper.ReelComment.addReelCommentEntity(ctx, ReelsCommentsEntity(refReelId = 8, refUserId = bobId, comment = "other"))

        val comments = DBHelper.ReelComment.getReelCommentsByIdLive(ctx, 7).await { it!!.size == 2 }!!
        // Reel 7 returns its two comments in the order they were added, and both carry bob's name
        // and picture.
        assertEquals(listOf("one", "two"), comments.map { it.reelCommentsEntity!!.comment })
        assertTrue(comments.all { it.userName == "bob" && it.profilePic == "bob.png" })
    }

    @Test
    fun liveIsShownWithItsUserTogglesAndIsDeleted() {
        val hostId = addUserAndGetId(UserEntity(userName = "host", profilePic = "host.png", isVerified = true))
        DBHelper.UserLive.addUserLive(ctx, UserLiveEntity(refUserId = hostId, isLive = true, watchingCount = 50))
        // liveId stays 0 until the user row is joined with a live, so the wait is for a non-zero
        // id.
        val row = DBHelper.User.getUserDataWithLive(ctx).await { it!!.single().liveId != 0L }!!.single()
        assertTrue(row.isLiveEnabled)
        assertEquals(50L, row.liveWatchingCount)

        val item = DBHelper.UserLive.getUserLiveDataLive(ctx, row.liveId).await()!!
        assertEquals(hostId, item.userId)
        assertEquals("host", item.userDisplayName)
        assertEquals("host.png", item.userDisplayImage)
        assertTrue(item.isUserVerified)
        assertEquals(50L, item.userLiveEntity!!.watchingCount)
        assertEquals(1, DBHelper.UserLive.getLiveEnabledUserLiveDataLive(ctx).await()!!.size)

        var done: Int? = null
        // The callback is expected to receive 3, the fourth argument passed to updateUserIsLive.
        DBHelper.UserLive.updateUserIsLive(ctx, row.liveId, false, 3, object : DBHelper.Callback<Int> {
            override fun onComplete(result: Int) { done = result }
        })
        DBHelper.UserLive.getLiveEnabledUserLiveDataLive(ctx).await { it!!.isEmpty() }
        // The callback is posted to the main looper, so one more idle runs it before done is
        // checked.
        shadowOf(getMainLooper()).idle()
        assertEquals(3, done)

        DBHelper.UserLive.deleteUserLive(ctx, item.userLiveEntity!!)
        // After the live is deleted, the user row goes back to liveId 0, and the live lookup emits
        // null.
        DBHelper.User.getUserDataWithLive(ctx).await { it!!.single().liveId == 0L }
        assertNull(DBHelper.UserLive.getUserLiveDataLive(ctx, row.liveId).await { true })
    }

    @Test
    fun emptyDatabaseGivesEmptyListsAndNoCurrentUser() {
        // With an empty database there is no current user, and every list query emits an empty
        // list rather than null.
        assertNull(DBHelper.User.getCurrentUserLive(ctx).await { true })
        assertTrue(DBHelper.User.getUsersLive(ctx, true).await { true }!!.isEmpty())
        assertTrue(DBHelper.Reels.getReelsLive(ctx).await { true }!!.isEmpty())
        assertTrue(DBHelper.ReelComment.getReelCommentsByIdLive(ctx, 1).await { true }!!.isEmpty())
        assertTrue(DBHelper.UserLive.getLiveEnabledUserLiveDataLive(ctx).await { true }!!.isEmpty())
    }
}
