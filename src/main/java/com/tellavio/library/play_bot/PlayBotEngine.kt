package com.tellavio.library.play_bot

import android.content.Context
import android.content.res.Configuration
import com.tellavio.library.play_bot.data.LiveSessionData
import com.tellavio.library.play_bot.models.LiveSessionConfig
import com.tellavio.library.play_bot.preference.PlayBotSettings
import com.tellavio.library.play_bot.room.db.PlayBotDatabase
import java.util.Locale

/**
 * The Engine class for starting a fake live session. Must be initialized before starting new live
 * session by calling `init` with current application context.
 */
object PlayBotEngine {

    /**
     * This flag makes both init overloads run only once. deInitialize clears it so that the next
     * init reloads every source, possibly with another locale.
     */
    var isInitialized = false

    var generateFollowersAndFollowing: Boolean = true
        private set

    fun setGenerateFollowersAndFollowing(generate: Boolean) {
        generateFollowersAndFollowing = generate
    }

    fun init(context: Context) {
        if (!isInitialized) {
            PlayUsers.init(context)
            PlayUserEvents.init(context)
            // PlayComments must initialize before PlayChat, because PlayChat.init reads the
            // lateinit arrays of PlayComments, and those throw until they are assigned.
            PlayComments.init(context)
            PlayChat.init(context)
            PlayImages.init(context)
            PlayLive.init(context)
            PlayEmotes.init(context)
            // The stores of the user's own bot users and comments, and the bot settings.
            PlayBotDatabase.init(context)
            PlayBotSettings.init(context)

            isInitialized = true
        }
    }

    fun init(rootContext: Context, locale: Locale) {
        if (!isInitialized) {

            // Resources are read through a context whose configuration carries the given locale,
            // so the string arrays load in that language.
            val context = updateResourcesLocale(rootContext, locale)

            PlayUsers.init(context)
            PlayUserEvents.init(context)
            // The same order applies here: PlayComments comes before PlayChat.
            PlayComments.init(context)
            PlayChat.init(context)
            PlayImages.init(context)
            PlayLive.init(context)
            PlayEmotes.init(context)
            // The stores of the user's own bot users and comments, and the bot settings.
            PlayBotDatabase.init(context)
            PlayBotSettings.init(context)

            isInitialized = true
        }
    }

    /**
     * @hide
     */
    fun deInitialize() {
        isInitialized = false
    }

    /**
     * Start a new Live Session with Fake Data being generated in live.
     */
    fun startNewLiveSession(config: LiveSessionConfig) {
        PlayLive.startNewLiveSession(config)
    }

    /**
     * Destroy the current session and Clear fake data generated so far.
     */
    fun destroyLiveSession() {
        PlayLive.destroyCurrentSession()
    }

    /**
     * Returns an instance of the Live Session with current entries generated so far.
     */
    fun getLiveSessionUpdate(): LiveSessionData? {
        return PlayLive.getLiveSessionUpdate()
    }

    private fun updateResourcesLocale(context: Context, locale: Locale): Context {
        val config = Configuration(context.resources.configuration).apply {
            setLocale(locale)
        }
        return context.createConfigurationContext(config)
    }

}
