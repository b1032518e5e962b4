package com.tellavio.library.play_bot

import android.content.Context
import com.tellavio.library.play_bot.models.PlayUserEvent
import java.util.Calendar

/**
 * Utility class to generate fake inbox events.
 */
object PlayUserEvents : PlayBase() {

    override fun init(context: Context) {
    }

    fun getRandomUserEvents(count: Int): List<PlayUserEvent> {
        return PlayUsers.getRandomUsers(count).map { PlayUserEvent(it, Calendar.getInstance().time) }
    }
}
