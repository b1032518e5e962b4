/*
 * Declares writes and LiveData reads over user_live. Three reads return LiveItem, each pairing a
 * live with its host's fields; getLiveCount returns a count, and the rest return raw entity rows.
 */
package com.tellavio.socialfake.tikjoke.room.dao

import androidx.lifecycle.LiveData
import com.tellavio.socialfake.tikjoke.model.LiveItem
import com.tellavio.socialfake.tikjoke.room.entities.UserLiveEntity

/**
 * User lives, implemented by UserLiveDao_Impl. LiveItem reads join the host user's fields.
 */
interface UserLiveDao {
    fun addUserLive(userLiveEntity: UserLiveEntity): Long
    fun addUserLives(userLiveEntity: List<UserLiveEntity>)
    fun deleteUserLive(userLiveEntity: UserLiveEntity)
    fun updateUserLive(userLiveEntity: UserLiveEntity)
    fun updateUserLives(userLiveEntity: List<UserLiveEntity>)
    /**
     * The flag is an Int to match the INTEGER isLive column, which UserDao_Impl reads back as
     * nonzero meaning true.
     */
    fun updateUserIsLive(liveId: Long, isLive: Int)
    fun deleteUserLive(userLiveId: Long)
    fun getAllUserLiveDataLive(): LiveData<List<LiveItem>>
    fun getLiveEnabledUserLiveDataLive(): LiveData<List<LiveItem>>
    fun getUserLiveDataLive(userLiveId: Long): LiveData<LiveItem>
    fun getLiveCount(): LiveData<Int>
    fun getUsersLiveLiveData(): LiveData<List<UserLiveEntity>>
    fun getUserLiveByUser(userId: Long): LiveData<List<UserLiveEntity>>
    fun getUserLiveLiveData(userLiveId: Long): LiveData<UserLiveEntity>
}
