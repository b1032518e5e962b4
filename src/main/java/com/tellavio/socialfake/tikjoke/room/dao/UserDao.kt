/*
 * Declares the user table's writes and LiveData reads, which UserDao_Impl runs as SQL on the user
 * table, joining user_live only in getUserDataWithLive. getCurrentUserLive returns one row even
 * when several carry the current flag, so updateAllUsersAsNonCurrent exists to clear the flag
 * everywhere first.
 */
package com.tellavio.socialfake.tikjoke.room.dao

import androidx.lifecycle.LiveData
import com.tellavio.socialfake.tikjoke.model.UserLive
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity

/**
 * Users, implemented by UserDao_Impl.
 */
interface UserDao {
    fun addUser(userEntity: UserEntity): Long
    fun addUsers(userEntity: List<UserEntity>)
    fun updateUser(userEntity: UserEntity)
    fun updateUsers(userEntity: List<UserEntity>)
    fun deleteUser(userEntity: UserEntity)
    fun deleteUser(userId: Long)
    /**
     * Sets isCurrentUser to 0 on every row, so getCurrentUserLive emits null until some row is
     * flagged again.
     */
    fun updateAllUsersAsNonCurrent()
    fun followUser(userId: Long, following: Boolean)
    fun getUsersLive(): LiveData<List<UserEntity>>
    fun getUsersLive(isProfileUser: Boolean): LiveData<List<UserEntity>>
    fun getUserLive(userId: Long): LiveData<UserEntity>
    fun getCurrentUserLive(): LiveData<UserEntity>
    fun getUserDataWithLive(): LiveData<List<UserLive>>
}
