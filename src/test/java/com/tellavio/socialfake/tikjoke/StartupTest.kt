/*
 * Tests the splash screen's start-up flow. On a first start it goes through the terms dialog, the
 * GDPR dialog, the intro and profile creation before reaching MainActivity. Cancelling the terms
 * closes the app, and a start with everything already done goes straight to Main. Progress is
 * recorded in PreferenceManager's shown alerts, TutorialManager's intro flag and the profile user
 * in the database, and the database singleton is reset around each test.
 */
package com.tellavio.socialfake.tikjoke

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.tellavio.socialfake.tikjoke.managers.PreferenceManager
import com.tellavio.socialfake.tikjoke.managers.TutorialManager
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * This is the ACTION_MAIN and CATEGORY_LAUNCHER intent a launcher sends.
     */
    private val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    @Before
    fun setUp() = resetDatabase()

    @After
    fun tearDown() = resetDatabase()

    /**
     * The user is stored as both profile user and current user, with null as the third argument.
     */
    private fun addProfileUser() = DBHelper.User.addUser(context,
        UserEntity(userName = "me", firstName = "Me", isProfileUser = true, isCurrentUser = true), null)

    @Test
    fun firstStartGoesThroughTermsGdprIntroAndProfileCreationToMain() {
        // The controller is kept so the splash can later be stopped and brought back as the intro
        // and profile screens cover and uncover it.
        val controller = Robolectric.buildActivity(SplashScreenActivity::class.java, launcher).setup()
        val splash = controller.get()
        val prefs = PreferenceManager.getInstance()

        // The terms dialog comes first. Accepting it records only TermsAndCondition, and then the
        // GDPR dialog appears.
        splash.textDialog()!!.press(R.id.tvPositive)
        assertTrue(prefs.hasShownAlert("TermsAndCondition"))
        assertFalse(prefs.hasShownAlert("GDPRConsent"))
        splash.textDialog()!!.press(R.id.tvPositive)
        assertTrue(prefs.hasShownAlert("GDPRConsent"))

        // Two seconds of looper time let the splash's delay run out, and idleUntil then waits for
        // a start that may come after background work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(idleUntil { shadowOf(splash).peekNextStartedActivity() != null })
        val introIntent = shadowOf(splash).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, introIntent.component?.className)
        // The splash is paused and stopped as it would be when the intro covers it.
        controller.pause().stop()

        val intro = Robolectric.buildActivity(IntroActivity::class.java, introIntent).setup().get()
        // Finishing the intro closes it, clears TutorialManager.showIntro, and starts
        // CreateUserActivity for the profile-user contact type.
        intro.onDonePressed(null)
        assertTrue(intro.isFinishing)
        assertFalse(TutorialManager.showIntro)
        val create = shadowOf(intro).nextStartedActivity
        assertEquals(CreateUserActivity::class.java.name, create.component?.className)
        assertEquals(CreateUserActivity.CONTACT_TYPE_PROFILE_USER, create.getIntExtra(CreateUserActivity.CONTACT_TYPE, 0))

        // CreateUserActivity saves the profile and finishes; the splash underneath moves on.
        addProfileUser()
        // restart and resume bring the splash back to the front. With a profile stored, it then
        // starts MainActivity and finishes itself.
        controller.restart().resume()
        assertTrue(idleUntil { shadowOf(splash).peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun cancellingTheTermsClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launcher).setup().get()
        // Declining the terms finishes the splash and leaves TermsAndCondition unrecorded.
        splash.textDialog()!!.press(R.id.tvNegative)
        assertTrue(splash.isFinishing)
        assertFalse(PreferenceManager.getInstance().hasShownAlert("TermsAndCondition"))
    }

    @Test
    fun nextStartWithAProfileGoesStraightToMain() {
        // Marking both alerts and the intro as done and adding a profile is the state after a
        // completed first start.
        PreferenceManager.getInstance().setShownAlert("TermsAndCondition", true)
        PreferenceManager.getInstance().setShownAlert("GDPRConsent", true)
        TutorialManager.setIntroShown()
        addProfileUser()
        // Waiting until the live query sees the profile user makes sure the write has landed
        // before the splash reads it.
        DBHelper.User.getUsersLive(context, true).awaitValue { !it.isNullOrEmpty() }

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launcher).setup().get()
        // With both alerts recorded, no dialog is shown.
        assertNull(splash.textDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(idleUntil { shadowOf(splash).peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }
}
