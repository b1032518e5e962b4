package com.tellavio.library.play_bot

import android.content.Context

/**
 * Base class for Fake Data sources.
 */
abstract class PlayBase {
    /**
     * PlayBotEngine calls this once for each source before any generator runs; each source loads
     * what it needs from the given context here.
     */
    internal abstract fun init(context: Context)
}
