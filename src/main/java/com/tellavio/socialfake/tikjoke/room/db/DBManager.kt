/*
 * Keeps one shared Room database for the app and sends each user, reel, reel comment and user-live
 * operation to the matching DAO. Reads hand back the DAO's LiveData, and writes call the DAO
 * directly on the calling thread. Because the builder does not allow main-thread queries, callers
 * must run those writes off the main thread. Each method first goes through getDatabase, which
 * builds the handle once and then reuses it. addUser and updateUser also keep at most one user
 * flagged current, both in the table and in UserManager.
 */
package com.tellavio.socialfake.tikjoke.room.db

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.Room
import com.tellavio.socialfake.tikjoke.managers.UserManager
import com.tellavio.socialfake.tikjoke.model.LiveItem
import com.tellavio.socialfake.tikjoke.model.ReelComment
import com.tellavio.socialfake.tikjoke.model.Reels
import com.tellavio.socialfake.tikjoke.model.UserLive
import com.tellavio.socialfake.tikjoke.room.entities.ReelsCommentsEntity
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserLiveEntity

/**
 * Only buildDBManager calls the private constructor, and getInstance hands it the application
 * context, so the stored context lives as long as the process rather than one screen.
 */
class DBManager private constructor(private val context: Context) {

    /**
     * Set by getDatabase on first use; the assignments in the methods below store that same handle
     * back, so once built it never changes.
     */
    private var appDatabase: AppDatabase? = null

    /**
     * Synchronized so that concurrent first callers do not each build a Room instance. It builds
     * only when no handle exists yet: Room's isOpen() is also false before the first query opens
     * the file, and a second handle's writes never reach the first handle's LiveData.
     */
    @Synchronized
    fun getDatabase(): AppDatabase {
        if (appDatabase == null) {
            appDatabase = Room.databaseBuilder(context, AppDatabase::class.java, "my-database").build()
        }
        // The non-null assertion cannot fail, since the field was filled above while the monitor
        // was held.
        return appDatabase!!
    }

    fun getUsersLive(isProfileUser: Boolean): LiveData<List<UserEntity>>{
        appDatabase = getDatabase();
        return appDatabase!!.userDao().getUsersLive(isProfileUser)
    }


    fun getUsersLive(): LiveData<List<UserEntity>>{
        appDatabase = getDatabase();
        return appDatabase!!.userDao().getUsersLive()
    }

    fun getUserLive(userid: Long): LiveData<UserEntity>{
        appDatabase = getDatabase();
        return appDatabase!!.userDao().getUserLive(userid)
    }
    fun getCurrentUserLive(): LiveData<UserEntity>{
        appDatabase = getDatabase();
        return appDatabase!!.userDao().getCurrentUserLive()
    }

    /**
     * Unlike most readers, this one skips the field and calls getDatabase inline; both paths reach
     * the same handle.
     */
    fun getUserDataWithLive(): LiveData<List<UserLive>> = getDatabase().userDao().getUserDataWithLive()

    fun addUser(userEntity: UserEntity, selectedContacts : List<UserEntity>?)  {
        try {
            // Clears the current flag on every stored user before this one is written, so at most
            // one row stays marked current. The in-memory current user is replaced before the
            // insert runs and gets its row id right after.
            if (userEntity.isCurrentUser){updateAllUsersAsNonCurrent(); UserManager.getInstance().currentUser = userEntity}
            appDatabase = getDatabase();
            // The DAO insert returns the new row id, used below as the parent key for the
            // contacts.
            var userId =  appDatabase!!.userDao().addUser(userEntity)
            // The entity (also the in-memory current user) carries the id the insert gave it.
            userEntity.userId = userId
            // A null or empty contact list skips the bulk insert, so only the user row is written.
            if (selectedContacts !== null && !selectedContacts.isEmpty()){
                for (contactUserEntity in selectedContacts){
                    // Every contact is pointed at the new user before insertion; if the insert
                    // returned 7, each contact row is stored with refUserId 7.
                    contactUserEntity.refUserId = userId;}
                addUsers(selectedContacts)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Shared by addUser and updateUser to reset the current flag across the table before a new
     * current user is written.
     */
    private fun updateAllUsersAsNonCurrent()  {
        appDatabase = getDatabase();
        appDatabase!!.userDao().updateAllUsersAsNonCurrent()
    }
    fun followUser(userId: Long, following: Boolean)  {
        appDatabase = getDatabase();
        appDatabase!!.userDao().followUser(userId, following)
    }

    fun addUsers(userEntity: List<UserEntity>)  {
        appDatabase = getDatabase();
        appDatabase!!.userDao().addUsers(userEntity)
    }

    fun updateUser(userEntity: UserEntity)  {
        // Same current-user handling as addUser: the whole table is reset first, including this
        // row, and the update then writes its flag back as current.
        if (userEntity.isCurrentUser){updateAllUsersAsNonCurrent(); UserManager.getInstance().currentUser = userEntity}
        appDatabase = getDatabase();
        appDatabase!!.userDao().updateUser(userEntity)
    }
    fun updateUsers(userEntity: List<UserEntity>)  {
        appDatabase = getDatabase();
        appDatabase!!.userDao().updateUsers(userEntity)
    }
    fun deleteUser(userid: Long)  {
        appDatabase = getDatabase();
        appDatabase!!.userDao().deleteUser(userid)
    }

    fun deleteUser(userEntity: UserEntity)  {
        appDatabase = getDatabase();
        appDatabase!!.userDao().deleteUser(userEntity)
    }



    /**
     * This overload returns the Reels model type, while the one taking a user id returns plain
     * ReelsEntity rows.
     */
    fun getReelsLive(): LiveData<List<Reels>> {
        appDatabase = getDatabase()
        return appDatabase!!.reelsDao().getReelsLive()
    }

    fun getReelDataLive(reelId: Long): LiveData<Reels> {
        appDatabase = getDatabase();
        return appDatabase!!.reelsDao().getReelDataLive(reelId)
    }

    fun getReelsLive(userid: Long): LiveData<List<ReelsEntity>> {
        appDatabase = getDatabase();
        return appDatabase!!.reelsDao().getReelsLive(userid)
    }

    fun getReelLive(reelid: Long): LiveData<ReelsEntity> {
        appDatabase = getDatabase();
        return appDatabase!!.reelsDao().getReelLive(reelid)
    }



    /**
     * Writes only the liked flag for one reel; observers of the reel LiveData readers see the
     * change through Room.
     */
    fun updateYouLiked(reelid: Long, liked: Boolean)  {
        appDatabase = getDatabase();
        appDatabase!!.reelsDao().updateYouLiked(reelid, liked)
    }

    fun addReel(reelEntity: ReelsEntity)  {
        appDatabase = getDatabase();
        appDatabase!!.reelsDao().addReel(reelEntity)
    }

    fun addReels(reelEntity: List<ReelsEntity>)  {
        appDatabase = getDatabase();
        appDatabase!!.reelsDao().addReels(reelEntity)
    }

    fun updateReel(reelEntity: ReelsEntity)  {
        appDatabase = getDatabase();
        appDatabase!!.reelsDao().updateReel(reelEntity)
    }

    fun updateReels(reelEntity: List<ReelsEntity>)  {
        appDatabase = getDatabase();
        appDatabase!!.reelsDao().updateReels(reelEntity)
    }

    fun deleteReel(reelid: Long)  {
        appDatabase = getDatabase();
        appDatabase!!.reelsDao().deleteReel(reelid)
    }

    fun deleteReel(reelEntity: ReelsEntity)  {
        appDatabase = getDatabase();
        appDatabase!!.reelsDao().deleteReel(reelEntity)
    }

    //    Comments

    fun getReelCommentsLive(): LiveData<List<ReelComment>> {
        appDatabase = getDatabase()
        return appDatabase!!.reelsCommentDao().getPostCommentsLive()
    }

    fun getReelCommentsByIdLive(postId: Long): LiveData<List<ReelComment>> {
        appDatabase = getDatabase();
        return appDatabase!!.reelsCommentDao().getReelCommentsByIdLive(postId)
    }

    fun getReelCommentEntitiesLive(): LiveData<List<ReelsCommentsEntity>> {
        appDatabase = getDatabase()
        return appDatabase!!.reelsCommentDao().getReelCommentEntitiesLive()
    }

    /**
     * Add, update and clear for comments print and swallow failures, while removeReelCommentEntity
     * lets exceptions reach the caller.
     */
    fun addReelCommentEntity(entity: ReelsCommentsEntity) {
        try {
            getDatabase().reelsCommentDao().addReelCommentEntity(entity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateReelCommentEntity(entity: ReelsCommentsEntity) {
        try {
            getDatabase().reelsCommentDao().updateReelCommentEntity(entity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeReelCommentEntity(postEntity: ReelsCommentsEntity) {
        appDatabase = getDatabase()
        appDatabase!!.reelsCommentDao().removeReelCommentEntity(postEntity)
    }
    fun clearAllReelComments() {
        try {
            getDatabase().reelsCommentDao().clearAllReelComments()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    //    User lives

    fun getLiveEnabledUserLiveDataLive(): LiveData<List<LiveItem>> =
        getDatabase().userLiveDao().getLiveEnabledUserLiveDataLive()

    fun getUserLiveDataLive(userLiveId: Long): LiveData<LiveItem> = getDatabase().userLiveDao().getUserLiveDataLive(userLiveId)

    fun getUserLiveLiveData(userLiveId: Long): LiveData<UserLiveEntity> =
        getDatabase().userLiveDao().getUserLiveLiveData(userLiveId)

    /**
     * Returns the row id from the DAO insert, so callers can refer to the new live entry.
     */
    fun addUserLive(entity: UserLiveEntity): Long = getDatabase().userLiveDao().addUserLive(entity)

    fun updateUserLive(entity: UserLiveEntity) = getDatabase().userLiveDao().updateUserLive(entity)

    /**
     * The DAO takes the flag as an integer, so true is stored as 1 and false as 0.
     */
    fun updateUserIsLive(liveId: Long, isLive: Boolean) = getDatabase().userLiveDao().updateUserIsLive(liveId, if (isLive) 1 else 0)

    fun deleteUserLive(entity: UserLiveEntity) = getDatabase().userLiveDao().deleteUserLive(entity)

    companion object {

        @Volatile
        private var INSTANCE: DBManager? = null

        // Double-checked locking: the volatile read skips the lock once INSTANCE is set, and the
        // second check inside the lock stops two first callers from each creating a manager.
        fun getInstance(context: Context): DBManager = INSTANCE ?: synchronized(this) {

            INSTANCE?: buildDBManager(context.applicationContext).also {
                INSTANCE = it
            }
        }

        private fun  buildDBManager(context: Context) : DBManager {
            return DBManager(context)
        }
    }
}
