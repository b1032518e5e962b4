/*
 * Declares the reel comment operations: three single-entity writes, a clear-all, and three
 * LiveData reads, of which two yield joined ReelComment rows and one yields raw
 * ReelsCommentsEntity rows.
 */
package com.tellavio.socialfake.tikjoke.room.dao

import androidx.lifecycle.LiveData
import com.tellavio.socialfake.tikjoke.model.ReelComment
import com.tellavio.socialfake.tikjoke.room.entities.ReelsCommentsEntity

/**
 * Reel comments, implemented by ReelsCommentDao_Impl. ReelComment reads join the commenter's name
 * and picture.
 */
interface ReelsCommentDao {
    fun addReelCommentEntity(postEntity: ReelsCommentsEntity)
    fun removeReelCommentEntity(postEntity: ReelsCommentsEntity)
    fun updateReelCommentEntity(postEntity: ReelsCommentsEntity)
    fun clearAllReelComments()
    fun getPostCommentsLive(): LiveData<List<ReelComment>>
    fun getReelCommentsByIdLive(reelId: Long): LiveData<List<ReelComment>>
    fun getReelCommentEntitiesLive(): LiveData<List<ReelsCommentsEntity>>
}
