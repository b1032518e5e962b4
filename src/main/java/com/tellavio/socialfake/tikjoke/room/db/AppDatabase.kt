package com.tellavio.socialfake.tikjoke.room.db

import androidx.room.RoomDatabase
import com.tellavio.socialfake.tikjoke.room.dao.ReelsCommentDao
import com.tellavio.socialfake.tikjoke.room.dao.ReelsDao
import com.tellavio.socialfake.tikjoke.room.dao.UserDao
import com.tellavio.socialfake.tikjoke.room.dao.UserLiveDao

/**
 * The app's Room database ("my-database", built by DBManager) over the tables user, reels,
 * reels_comment and user_live. Room instantiates AppDatabase_Impl for it.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun reelsDao(): ReelsDao
    abstract fun reelsCommentDao(): ReelsCommentDao
    abstract fun userLiveDao(): UserLiveDao
}
