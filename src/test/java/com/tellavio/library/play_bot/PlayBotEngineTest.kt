/*
 * Exercises the bot engine's generators for random users, comments, images, user events, intro
 * chats and a simulated live session. The checks are made against the packaged resource arrays
 * they draw from. Every test starts with a freshly initialised engine. tearDown ends any live
 * session and switches follower generation back on, because both live on the shared engine and
 * would otherwise carry into later tests. The final test reflects over the generated R classes to
 * check that each id names the packaged resource it should.
 */
package com.tellavio.library.play_bot

import android.app.Application
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import com.tellavio.library.play_bot.models.LiveSessionConfig
import com.tellavio.library.play_bot.models.PlayUserComment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Locale

// The engine is started the way TikJokeApplication starts it, on a plain Application.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayBotEngineTest {

    private val context: Context = RuntimeEnvironment.getApplication().applicationContext

    /**
     * Flattens the resource ids listed in each typed array into one list, reading each entry with
     * 0 as the fallback id.
     */
    private fun drawables(vararg arrays: Int) = arrays.flatMap { id ->
        context.resources.obtainTypedArray(id).let { a -> (0 until a.length()).map { a.getResourceId(it, 0) } }
    }

    /**
     * Turns each code point from the two emoji integer arrays into its string. It is lazy, so
     * resources are read only by the test that uses it.
     */
    private val emojis by lazy {
        (context.resources.getIntArray(R.array.emoji_face_affection) + context.resources.getIntArray(R.array.emoji_emotion))
            .map { String(Character.toChars(it)) }
    }

    @Before
    fun setUp() {
        PlayBotEngine.deInitialize()
        PlayBotEngine.init(context)
    }

    @After
    fun tearDown() {
        PlayBotEngine.destroyLiveSession()
        // Undoes the switch-off made in countsStayZeroWhenGenerationIsOff so that later tests get
        // non-zero counts again.
        PlayBotEngine.setGenerateFollowersAndFollowing(true)
    }

    @Test
    fun randomUsersHaveNamesGenderedPicturesAndCounts() {
        // The couples and kids pictures appear in both pools, so a picture from those arrays is
        // accepted for either gender.
        val male = drawables(R.array.male_users, R.array.couples, R.array.kids)
        val female = drawables(R.array.female_users, R.array.couples, R.array.kids)
        val users = PlayUsers.getRandomUsers(40)
        assertEquals(40, users.size)
        // Forty users give a sample large enough that both true and false are expected to appear
        // for male.
        assertEquals(setOf(true, false), users.map { it.male }.toSet())
        users.forEach {
            assertTrue(it.userName!!.isNotBlank() && it.name!!.isNotBlank())
            assertTrue(it.profilePic in (if (it.male) male else female))
            // Likes must be exactly twice followers plus following. For example, 100 followers and
            // 50 following give 300 likes.
            assertTrue(it.followers > 0 && it.following > 0 && it.likes == (it.followers + it.following) * 2)
        }
    }

    @Test
    fun countsStayZeroWhenGenerationIsOff() {
        PlayBotEngine.setGenerateFollowersAndFollowing(false)
        val user = PlayUsers.getRandomUser()
        assertEquals(listOf(0L, 0L, 0L), listOf(user.followers, user.following, user.likes))
    }

    @Test
    fun postAndLiveCommentsComeWithUsersTimesAndEmotes() {
        val comments = PlayComments.getRandomPostComments(5)
        assertEquals(5, comments.size)
        comments.forEach { assertTrue(it.playUser.userName!!.isNotEmpty() && it.comment.isNotBlank() && it.time.time > 0) }
        // Thirty live strings are requested with 1f as the second argument. The test expects at
        // least one of them to contain an emoji from the two arrays.
        val live = PlayComments.getRandomLiveStringCommentsWithEmotes(30, 1f)
        assertEquals(30, live.size)
        assertTrue(live.any { c -> emojis.any { c.contains(it) } })
    }

    @Test
    fun imagesAreDrawablesThatLoad() {
        val ids = PlayImages.getRandomImages(10) + PlayImages.getPromoImagesLandscape(true) +
            PlayImages.getPromoImagesLandscape(false) + PlayImages.getRandomUserImage(true)
        // Ten random images, six landscape promo images for true, three for false and one user
        // image give 20 ids. Each must load as a BitmapDrawable.
        assertEquals(10 + 6 + 3 + 1, ids.size)
        ids.forEach { assertTrue(context.getDrawable(it) is BitmapDrawable) }
        assertTrue(PlayImages.getRandomUserImage(false) in drawables(R.array.female_users, R.array.couples, R.array.kids))
    }

    @Test
    fun userEventsHaveUsersEventsAndTimes() {
        val events = PlayUserEvents.getRandomUserEvents(5)
        assertEquals(5, events.size)
        events.forEach { assertTrue(it.user.userName!!.isNotEmpty() && it.time.time > 0) }
    }

    @Test
    fun introChatsGiveTheAskedThreads() {
        val texts = context.resources.getStringArray(R.array.questions) + context.resources.getStringArray(R.array.greet_comments)
        // Asks for three chats of one to two messages each. Every message must come from the
        // questions or greet_comments arrays.
        val chats = PlayChat.getRandomIntroChats(3, 1, 2)
        assertEquals(3, chats.size)
        chats.forEach { chat ->
            assertTrue(chat.playMessages.size in 1..2 && chat.playMessages.all { it.message in texts })
        }
    }

    @Test
    fun liveSessionTicksUntilDestroyed() {
        // The test treats 300 as the maximum. A first tick between 103 and 110 means the first
        // update adds 3 to 10 viewers to the starting 100.
        PlayBotEngine.startNewLiveSession(LiveSessionConfig(100L, 300L))
        val ticks = (1..60).map { PlayBotEngine.getLiveSessionUpdate()!! }
        assertTrue(ticks.first().online in 103L..110L)
        // Below the maximum the count only grows, and it reaches the maximum.
        val growing = ticks.map { it.online }.takeWhile { it < 300L }
        // Sorting the counts below 300 must leave them unchanged, so they never drop. A prefix
        // shorter than all 60 ticks shows that 300 is reached within 60 calls.
        assertEquals(growing.sorted(), growing)
        assertTrue(growing.size < ticks.size)
        // Every tick suggests when to call again, between 1,000 and 3,500 milliseconds.
        assertTrue(ticks.all { it.nextCallDelay in 1_000L..3_500L })
        val joined = ticks.flatMap { it.newUsersJoinComments }
        // Each new user yields exactly one JOIN comment across the ticks.
        assertEquals(ticks.sumOf { it.newUsers.size }, joined.size)
        assertTrue(joined.all { it.type == PlayUserComment.CommentType.JOIN })
        assertTrue(ticks.flatMap { it.newComments }.isNotEmpty())

        PlayBotEngine.destroyLiveSession()
        // Once the session is destroyed, the update call returns null instead of a tick.
        assertNull(PlayBotEngine.getLiveSessionUpdate())
    }

    @Test
    fun smallAudienceJoinsOnceAndStaysQuiet() {
        // With both config values at 3, all three viewers join on the first tick, none join on the
        // second, and the count stays at 3.
        PlayBotEngine.startNewLiveSession(LiveSessionConfig(3L, 3L))
        val first = PlayBotEngine.getLiveSessionUpdate()!!
        val second = PlayBotEngine.getLiveSessionUpdate()!!
        assertEquals(listOf(3, 0), listOf(first.newUsers.size, second.newUsers.size))
        assertEquals(listOf(3L, 3L), listOf(first.online, second.online))
        // Too few for comments: at most the joiners greet, each once.
        assertTrue(first.newComments.isEmpty())
        // Second-tick comments may only be greetings from users who joined on the first tick, and
        // no user appears twice among them.
        assertTrue(second.newComments.all { it.type == PlayUserComment.CommentType.GREETING_COMMENT && it.playUser in first.newUsers })
        assertEquals(second.newComments.size, second.newComments.map { it.playUser }.distinct().size)
    }

    @Test
    fun initWithALocaleLeavesTheAppConfigurationAlone() {
        // The language is read before and after init with Locale.GERMAN, so passing a locale must
        // leave the application's configuration as it was.
        val language = context.resources.configuration.locales[0].language
        PlayBotEngine.deInitialize()
        PlayBotEngine.init(context, Locale.GERMAN)
        assertEquals(language, context.resources.configuration.locales[0].language)
    }

    @Test
    fun committedIdsNameThePackagedResources() {
        // Each static int field in R.array and R.drawable must resolve to a resource entry with
        // the same name. Every drawable must also decode to a bitmap 48 pixels wide.
        R.array::class.java.fields.forEach { assertEquals(it.name, context.resources.getResourceEntryName(it.getInt(null))) }
        R.drawable::class.java.fields.forEach {
            assertEquals(it.name, context.resources.getResourceEntryName(it.getInt(null)))
            assertEquals(48, (context.getDrawable(it.getInt(null)) as BitmapDrawable).bitmap.width)
        }
    }
}
