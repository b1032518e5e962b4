package com.tellavio.library.play_bot

import android.content.Context
import com.tellavio.library.play_bot.data.LiveSessionData
import com.tellavio.library.play_bot.models.LiveSessionConfig
import com.tellavio.library.play_bot.sessions.LiveSession

/**
 * Holds the one running [LiveSession].
 */
internal object PlayLive : PlayBase() {

    private var session: LiveSession? = null

    override fun init(context: Context) {
    }

    fun startNewLiveSession(config: LiveSessionConfig) {
        session?.destroy()
        session = LiveSession(config)
    }

    fun destroyCurrentSession() {
        session?.destroy()
        session = null
    }

    fun getLiveSessionUpdate(): LiveSessionData? {
        return session?.update()
    }
}
