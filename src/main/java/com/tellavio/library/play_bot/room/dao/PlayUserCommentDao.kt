package com.tellavio.library.play_bot.room.dao

import androidx.lifecycle.LiveData
import com.tellavio.library.play_bot.models.PlayUserComment

/**
 * The custom bot comments of table play_user_comment, implemented by PlayUserCommentDao_Impl.
 * commentType is the number EnumConverter stores for a type.
 */
interface PlayUserCommentDao {
    fun addPlayUserCommentEntity(postEntity: PlayUserComment)
    fun removePlayUserCommentEntity(postEntity: PlayUserComment)
    fun updatePlayUserCommentEntity(postEntity: PlayUserComment)
    fun clearAllPlayUserComments()
    fun getPlayUserCommentsLive(): LiveData<List<PlayUserComment>>
    fun getPlayUserComments(): List<PlayUserComment>
    fun getPlayUserCommentsByType(commentType: Int): List<PlayUserComment>
    fun getPlayUserCommentsByIdLive(cId: Long): LiveData<List<PlayUserComment>>
    fun getPlayUserCommentsById(cId: Long): List<PlayUserComment>
}
