/*
 * Robolectric tests showing that settings and tutorial flags are written to storage and read back.
 * The settings test sets SettingsManager's private static settingData cache to null by reflection,
 * so later reads must reload from what was saved. It also checks that SettingData.default keeps
 * its values. The tutorial test marks two steps as shown. It then reads the intro flag through a
 * freshly set-up PreferenceManager and checks that flags it never touched still return true.
 */
package com.tellavio.socialfake.tikjoke.data

import android.app.Application
import com.tellavio.socialfake.tikjoke.managers.PreferenceManager
import com.tellavio.socialfake.tikjoke.managers.SettingsManager
import com.tellavio.socialfake.tikjoke.managers.TutorialManager
import com.tellavio.socialfake.tikjoke.model.SettingData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsTutorialTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Test
    fun savedSettingSurvivesAReloadAndLeavesTheDefaults() {
        // set(null, ...) with a null receiver works only because the field is static. Clearing it
        // before init stops a value cached by an earlier test from being reused.
        val cache = SettingsManager::class.java.getDeclaredField("settingData").apply { isAccessible = true }
        cache.set(null, null)
        SettingsManager.init(ctx)
        val defaultInbox = SettingData.default.isInboxNotificationEnabled

        SettingsManager.saveIsInboxNotificationEnabled(!defaultInbox)
        SettingsManager.saveLiveCommentSpeed(4)
        // Clearing the cache again makes the reads below come from the saved values, not from
        // memory.
        cache.set(null, null)

        assertEquals(!defaultInbox, SettingsManager.isInboxNotificationEnabled())
        assertEquals(4, SettingsManager.getLiveCommentSpeed())
        // Fails if saving changed the shared default object in place.
        assertEquals(defaultInbox, SettingData.default.isInboxNotificationEnabled)
        assertEquals(SettingData.default.maxLiveOnlineUsers, SettingsManager.getMaxLiveOnlineUsers())
    }

    @Test
    fun tutorialFlagsAreStoredOneByOneAndTheIntroIsTheSplashsFlag() {
        PreferenceManager.getInstance().setup(ctx)
        assertTrue(TutorialManager.showIntro)
        assertTrue(TutorialManager.showInboxAlert)

        TutorialManager.setIntroShown()
        TutorialManager.setInboxAlertShown()

        // A new instance, not getInstance(), so the check reads stored data rather than state held
        // in the singleton.
        val reloaded = PreferenceManager().apply { setup(ctx) }
        assertTrue(reloaded.isIntroComplete(ctx))
        assertFalse(TutorialManager.showIntro)
        assertFalse(TutorialManager.showInboxAlert)
        assertTrue(TutorialManager.showMeAlert)
        assertTrue(TutorialManager.getShowGoLiveAlert())
    }
}
