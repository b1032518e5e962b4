package com.tellavio.library.play_bot.room.converters

import com.tellavio.library.play_bot.models.PlayUserComment.CommentType

/**
 * Stores a comment type by its ordinal; a NULL type reads back as COMMENT.
 */
class EnumConverter {
    fun userCommentTypeToInt(type: CommentType?): Int? = type?.ordinal

    fun intToUserCommentType(value: Int?): CommentType =
        if (value == null) CommentType.COMMENT else CommentType.values()[value]
}
