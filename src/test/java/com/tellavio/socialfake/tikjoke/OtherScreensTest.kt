/*
 * Smoke tests that start each secondary screen the way the app starts it and check that the screen
 * stays open. A launch helper runs on a throwaway host Activity, the intent the host records is
 * taken, and the target activity is built from that intent. Screens that have no helper are built
 * from a plain explicit Intent.
 */
package com.tellavio.socialfake.tikjoke

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Each screen opens without error when started the way its caller starts it. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {

    private val bot = PlayUser("amy", "Amy", null, false, followers = 10, following = 20)

    /**
     * Runs the launch lambda on a set-up host, then passes the host's next started intent to
     * open(intent). If the lambda starts nothing, that intent is null and the test fails.
     */
    private fun open(launch: (Activity) -> Unit): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        launch(host)
        return open(shadowOf(host).nextStartedActivity)
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // The activity is built with the captured intent, so its extras reach onCreate, and idle
        // then runs any work it posted.
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // A screen that calls finish() during setup fails here, and its simple name is the
        // assertion message.
        assertFalse(type.simpleName, screen.isFinishing)
        return screen
    }

    /**
     * The host is only built, not set up, because it serves as the Context for the Intent.
     */
    private fun intent(type: Class<out Activity>) = Intent(Robolectric.buildActivity(Activity::class.java).get(), type)

    @Test
    fun createScreensOpen() {
        open { ActivityUtils.launchCreateContentActivity(it) }
        open { ActivityUtils.launchCreateProfileUserActivity(it, null) }
        open { ActivityUtils.launchCreateContactUserActivity(it, UserEntity(userId = 5, userName = "bob")) }
        open { ActivityUtils.launchCreateReelsActivity(it, null) }
        open { ActivityUtils.launchCreateUserLiveActivity(it, 0, 5, null) }
        open { ActivityUtils.launchUserListActivity(it, true) }
        open(intent(VideoEditorActivity::class.java))
    }

    @Test
    fun listAndSettingsScreensOpen() {
        open { ActivityUtils.launchSettingsActivity(it) }
        open { ActivityUtils.launchAppInfoActivity(it) }
        open { ActivityUtils.launchBotUserListActivity(it) }
        open { ActivityUtils.launchBotCommentsActivity(it) }
        open(intent(UserLiveListActivity::class.java))
        open(intent(AddBotUserActivity::class.java))
        open(intent(AddBotCommentsActivity::class.java))
        // createTempFile makes a real, empty file, so ShareActivity receives a path that exists.
        val shot = File.createTempFile("shot", ".png")
        open { ShareActivity.launchActivity(it, shot.path, "CONTACTS") }
    }

    @Test
    fun liveAndSocialScreensOpen() {
        open { ActivityUtils.launchLiveActivity(it) }
        open { ActivityUtils.launchUserLiveActivity(it) }
        // The user profile is opened once by id and once with the bot PlayUser.
        open { ActivityUtils.launchUserProfileActivity(it, 5L) }
        val profile = open { ActivityUtils.launchUserProfileActivity(it, bot) }
        // Tapping the followers count on the bot profile starts another screen, which is then
        // opened and must not finish either.
        profile.findViewById<android.view.View>(R.id.tvFollowers).performClick()
        open(shadowOf(profile).nextStartedActivity)
    }
}
