/*
 * Checks that comments and users added through PlayComments and PlayUsers survive an engine
 * restart, come back split by type in the order they were added, and can be removed one at a time.
 * It also checks that the allow-bot-users setting lands in shared preferences. Each test first
 * runs deInitialize and then init, so the engine is reset. The stored rows are not cleared here,
 * and the exact-list assertions assume storage holds only the current test's additions.
 */
package com.tellavio.library.play_bot

import android.app.Application
import android.content.Context
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.library.play_bot.models.PlayUserComment
import com.tellavio.library.play_bot.models.PlayUserComment.CommentType
import com.tellavio.library.play_bot.preference.PlayBotSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// The user's own bot comments and users, stored and read through the calls the bot screens make.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomBotDataTest {

    private val context: Context = RuntimeEnvironment.getApplication().applicationContext

    @Before
    fun setUp() {
        // The engine is reached statically, so its state can outlive a single test. Calling
        // deInitialize before init gives each test a freshly started engine.
        PlayBotEngine.deInitialize()
        PlayBotEngine.init(context)
    }

    @Test
    fun commentsAreStoredListedByTypeAndRemoved() {
        // There is one COMMENT and two LIVE_COMMENT entries, so the post listing should hold one
        // entry and the live listing two.
        PlayComments.addUserCommentToDB(context, PlayUserComment(0L, "nice post", CommentType.COMMENT))
        PlayComments.addUserCommentToDB(context, PlayUserComment(0L, "hello live", CommentType.LIVE_COMMENT))
        PlayComments.addUserCommentToDB(context, PlayUserComment(0L, "second live", CommentType.LIVE_COMMENT))
        // They outlast a restart of the engine.
        PlayBotEngine.deInitialize()
        PlayBotEngine.init(context)

        // The listings are split by CommentType and keep insertion order: "hello live" comes
        // before "second live".
        val post = PlayComments.getCustomPostComments()
        assertEquals(listOf("nice post"), post.map { it.comment })
        assertEquals(listOf("hello live", "second live"), PlayComments.getCustomLiveComments().map { it.comment })

        // Only the first live entry is removed. The post list is then compared by commentId to
        // show that removing a comment leaves the other type untouched.
        PlayComments.removeComment(context, PlayComments.getCustomLiveComments()[0])
        assertEquals(listOf("second live"), PlayComments.getCustomLiveComments().map { it.comment })
        assertEquals(post.map { it.commentId }, PlayComments.getCustomPostComments().map { it.commentId })
    }

    @Test
    fun usersAreStoredListedAndRemovedAndAllowingBotUsersIsSaved() {
        // Each user's full name is the user name plus " full", and the following count is always
        // 7. This lets the checks below derive their expected values.
        fun user(name: String, pic: String?, followers: Long) = PlayUser(
            0, userName = name, name = "$name full", dob = null, pic = pic,
            isActive = true, followCount = followers, followingCount = 7
        )
        PlayUsers.addUserToDB(context, user("ann", "ann.jpg", 1200))
        PlayUsers.addUserToDB(context, user("bob", null, 0))

        val users = PlayUsers.getCustomUsers()
        assertEquals(listOf("ann", "bob"), users.map { it.userName })
        assertEquals(listOf("ann full", "bob full"), users.map { it.name })
        // A null picture comes back as null in profilePicPath rather than being replaced.
        assertEquals(listOf("ann.jpg", null), users.map { it.profilePicPath })
        // followCount and followingCount come back as followers and following. For example, ann
        // gives 1200 to 7 and bob gives 0 to 7.
        assertEquals(listOf(1200L to 7L, 0L to 7L), users.map { it.followers to it.following })

        PlayUsers.removeUser(context, users[0])
        assertEquals(listOf("bob"), PlayUsers.getCustomUsers().map { it.userName })

        PlayBotSettings.saveAllowBotUsers(true)
        // The file play_bot_settings and the key allow_bot_users are read directly, with false as
        // the fallback, so only a real write of true passes.
        assertTrue(context.getSharedPreferences("play_bot_settings", Context.MODE_PRIVATE).getBoolean("allow_bot_users", false))
    }
}
