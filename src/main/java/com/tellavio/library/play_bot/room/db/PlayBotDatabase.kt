package com.tellavio.library.play_bot.room.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.tellavio.library.play_bot.room.dao.PlayUserCommentDao

/**
 * play_bot's Room database ("play-bot-database") with the user's own bot comments
 * (play_user_comment) and bot users (play_user). Room instantiates PlayBotDatabase_Impl for it.
 */
abstract class PlayBotDatabase : RoomDatabase() {
    abstract fun playUserCommentDao(): PlayUserCommentDao

    companion object {
        /**
         * Opened by PlayBotEngine.init. The bot screens write from the main thread, so main-thread
         * queries are allowed.
         */
        internal lateinit var instance: PlayBotDatabase
            private set

        internal fun init(context: Context) {
            instance = Room.databaseBuilder(context, PlayBotDatabase::class.java, "play-bot-database")
                .allowMainThreadQueries()
                .build()
        }
    }
}
