/*
 * Groups the database calls by table into nested objects that screens call with a Context. Reads
 * go straight to DBManager.getInstance and return its LiveData unchanged. Writes go through write,
 * which looks up the manager and queues the block on one shared executor, so they run one at a
 * time in the order they were made.
 */
package com.tellavio.socialfake.tikjoke.room.db

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import com.tellavio.socialfake.tikjoke.model.LiveItem
import com.tellavio.socialfake.tikjoke.room.entities.ReelsCommentsEntity
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserLiveEntity
import java.util.concurrent.Executors
import com.tellavio.socialfake.tikjoke.model.ReelComment as ReelCommentData
import com.tellavio.socialfake.tikjoke.model.Reels as ReelsData
import com.tellavio.socialfake.tikjoke.model.UserLive as UserLiveData

/**
 * What the screens call. Reads hand back DBManager's LiveData. Writes run one after another on a
 * background thread: Room refuses writes on the main thread, and DBManager swallows some failures,
 * so a write made there would be lost without a trace.
 */
object DBHelper {
    /**
     * With a single thread, a write queued after another always sees its result; an updateReel
     * followed by updateYouLiked on the same reel stores the flag last.
     */
    private val writer = Executors.newSingleThreadExecutor()

    private fun write(context: Context?, block: DBManager.() -> Unit) {
        // The manager is looked up on the calling thread from the application context; a null
        // context returns before anything is queued, so that write is skipped.
        val manager = DBManager.getInstance(context?.applicationContext ?: return)
        writer.execute {
            try {
                manager.block()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Used by updateUserIsLive to deliver its result.
     */
    interface Callback<T> {
        fun onComplete(result: T)
    }

    object User {
        /**
         * Unlike writes, reads require a non-null Context and use it directly.
         */
        fun getUsersLive(context: Context): LiveData<List<UserEntity>> = DBManager.getInstance(context).getUsersLive()

        fun getUsersLive(context: Context, isProfileUser: Boolean): LiveData<List<UserEntity>> =
            DBManager.getInstance(context).getUsersLive(isProfileUser)

        fun getUserLive(context: Context, userId: Long): LiveData<UserEntity> = DBManager.getInstance(context).getUserLive(userId)

        fun getCurrentUserLive(context: Context): LiveData<UserEntity> = DBManager.getInstance(context).getCurrentUserLive()

        fun getUserDataWithLive(context: Context): LiveData<List<UserLiveData>> = DBManager.getInstance(context).getUserDataWithLive()

        fun addUser(context: Context, userEntity: UserEntity, selectedContacts: List<UserEntity>?) =
            write(context) { addUser(userEntity, selectedContacts) }

        fun updateUser(context: Context, userEntity: UserEntity?) {
            // A null entity queues nothing.
            userEntity?.let { write(context) { updateUser(it) } }
        }

        /**
         * The context is nullable here; a null one leaves the follow flag unchanged.
         */
        fun followUser(context: Context?, userId: Long, following: Boolean) = write(context) { followUser(userId, following) }

        fun deleteUser(context: Context, userEntity: UserEntity) = write(context) { deleteUser(userEntity) }
    }

    object Reels {
        fun getReelsLive(context: Context): LiveData<List<ReelsData>> = DBManager.getInstance(context).getReelsLive()

        fun getReelsLive(context: Context, userId: Long): LiveData<List<ReelsEntity>> = DBManager.getInstance(context).getReelsLive(userId)

        /**
         * A null context yields null instead of LiveData, so callers must handle a missing source.
         */
        fun getReelDataLive(context: Context?, reelId: Long): LiveData<ReelsData>? =
            context?.let { DBManager.getInstance(it).getReelDataLive(reelId) }

        fun getReelLive(context: Context, reelId: Long): LiveData<ReelsEntity> = DBManager.getInstance(context).getReelLive(reelId)

        fun addReel(context: Context, reelEntity: ReelsEntity) = write(context) { addReel(reelEntity) }

        fun updateReel(context: Context, reelEntity: ReelsEntity) = write(context) { updateReel(reelEntity) }

        fun updateYouLiked(context: Context, reelId: Long, liked: Boolean) = write(context) { updateYouLiked(reelId, liked) }

        fun deleteReel(context: Context, reelEntity: ReelsEntity) = write(context) { deleteReel(reelEntity) }
    }

    object ReelComment {
        fun getReelCommentsByIdLive(context: Context, reelId: Long): LiveData<List<ReelCommentData>> =
            DBManager.getInstance(context).getReelCommentsByIdLive(reelId)

        /**
         * A null context means the comment is not stored.
         */
        fun addReelCommentEntity(context: Context?, entity: ReelsCommentsEntity) = write(context) { addReelCommentEntity(entity) }
    }

    object UserLive {
        fun getLiveEnabledUserLiveDataLive(context: Context): LiveData<List<LiveItem>> =
            DBManager.getInstance(context).getLiveEnabledUserLiveDataLive()

        fun getUserLiveDataLive(context: Context, userLiveId: Long): LiveData<LiveItem> =
            DBManager.getInstance(context).getUserLiveDataLive(userLiveId)

        fun getUserLiveLiveData(context: Context, userLiveId: Long): LiveData<UserLiveEntity> =
            DBManager.getInstance(context).getUserLiveLiveData(userLiveId)

        fun addUserLive(context: Context, entity: UserLiveEntity) = write(context) { addUserLive(entity) }

        fun updateUserLive(context: Context, entity: UserLiveEntity) = write(context) { updateUserLive(entity) }

        fun deleteUserLive(context: Context, entity: UserLiveEntity) = write(context) { deleteUserLive(entity) }

        /**
         * Hands the position back on the main thread once the flag is stored.
         */
        fun updateUserIsLive(context: Context, liveId: Long, isLive: Boolean, position: Int, callback: Callback<Int>?) =
            write(context) {
                updateUserIsLive(liveId, isLive)
                // The post comes only after updateUserIsLive returns; if it throws, the catch in
                // write skips this post and the callback never fires, and a null callback makes
                // the post do nothing.
                Handler(Looper.getMainLooper()).post { callback?.onComplete(position) }
            }
    }
}
