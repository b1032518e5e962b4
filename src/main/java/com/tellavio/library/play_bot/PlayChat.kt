/*
 * Builds fake intro chat threads from the questions and greetings that PlayComments loads, and
 * ties each thread to a random user from PlayUsers. init copies those two arrays into a private
 * pool, so it must run after PlayComments.init, which is the order PlayBotEngine uses.
 * getRandomIntroChats then draws messages from that pool, with timestamps set just before the
 * moment of the call.
 */
package com.tellavio.library.play_bot

import android.content.Context
import com.tellavio.library.play_bot.models.PlayChatMessage
import com.tellavio.library.play_bot.models.PlayMessage
import java.util.Calendar
import java.util.Date

/**
 * Utility class to generate fake PlayChat messages.
 */
internal object PlayChat : PlayBase() {

    private val introChats: MutableList<String> = mutableListOf()

    override fun init(context: Context) {
        introChats.clear()

        introChats.addAll(PlayComments.mQuestions)
        introChats.addAll(PlayComments.mGreetComments)
    }

    /**
     * Return random intro chat threads, each from a random user.
     */
    fun getRandomIntroChats(
        threadCount: Int,
        minChat: Int = 1,
        maxChat: Int = 1
    ): List<PlayChatMessage> {
        val timeStamp = Calendar.getInstance().timeInMillis

        return mutableListOf<PlayChatMessage>().apply {
            (1..threadCount).forEach {
                // minChat must not exceed maxChat, because random() on an empty range throws; the
                // defaults give exactly one message per thread.
                val chatCount = (minChat..maxChat).random()
                add(PlayChatMessage(PlayUsers.getRandomUser(),
                        mutableListOf<PlayMessage>().apply {
                            (1..chatCount).forEach {
                                // Messages share one base time, each set back 1 to 3 seconds at
                                // random, so messages within a thread are not ordered by time.
                                add(PlayMessage(getRandomChat(introChats),
                                        Date(timeStamp - (1000L..3000L).random())))
                            }
                        }
                ))
            }
        }
    }

    private fun getRandomChat(dataset: List<String>): String {
        // An empty pool makes random() on its empty indices throw.
        return dataset[dataset.indices.random()]
    }
}
