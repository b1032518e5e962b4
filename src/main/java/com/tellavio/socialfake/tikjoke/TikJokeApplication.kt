/*
 * Process-wide startup: it initialises the preference, settings, ad, analytics and play-bot
 * singletons with the application context and switches logging off.
 */
package com.tellavio.socialfake.tikjoke

import androidx.multidex.MultiDexApplication

import com.tellavio.library.play_bot.PlayBotEngine
import com.tellavio.socialfake.tikjoke.managers.AdMediationManager
import com.tellavio.socialfake.tikjoke.managers.FireBaseAnalyticsManager
import com.tellavio.socialfake.tikjoke.managers.PreferenceManager
import com.tellavio.socialfake.tikjoke.managers.SettingsManager
import com.tellavio.socialfake.tikjoke.utils.Logger

class TikJokeApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // Preferences are set up first, since activities such as the splash read PreferenceManager
        // as soon as they start.
        PreferenceManager.getInstance().setup(applicationContext)
        SettingsManager.init(applicationContext)
        AdMediationManager.init(applicationContext)
        FireBaseAnalyticsManager.getInstance().init(applicationContext)
        PlayBotEngine.init(applicationContext)
        // Logging is disabled and any exception is swallowed so startup still completes.
        try {
            Logger.setLogLevel(Logger.LogLevel.NONE)
        } catch (e : Exception){

        }
    }


}
