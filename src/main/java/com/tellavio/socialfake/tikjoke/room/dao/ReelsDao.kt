package com.tellavio.socialfake.tikjoke.room.dao

import androidx.lifecycle.LiveData
import com.tellavio.socialfake.tikjoke.model.Reels
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity

/**
 * Reels, implemented by ReelsDao_Impl. The Reels reads join the owner's user row and attach the
 * reel's comments.
 */
interface ReelsDao {
    fun addReel(reelEntity: ReelsEntity): Long
    fun addReels(reelEntity: List<ReelsEntity>)
    fun deleteReel(reelEntity: ReelsEntity)
    fun updateReel(reelEntity: ReelsEntity)
    fun updateReels(reelEntity: List<ReelsEntity>)
    fun updateYouLiked(reelid: Long, liked: Boolean)
    fun deleteReel(reelId: Long)
    fun getReelsLive(): LiveData<List<Reels>>
    fun getReelDataLive(reelId: Long): LiveData<Reels>
    fun getReelsLive(userId: Long): LiveData<List<ReelsEntity>>
    fun getReelLive(reelId: Long): LiveData<ReelsEntity>
}
