package com.tellavio.socialfake.tikjoke.converters

import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity.ReelType

/**
 * Stores a reel type by its ordinal; a NULL or unknown value reads back as VIDEO.
 */
class EnumConverter {
    fun reelTypeToInt(type: ReelType?): Int? = type?.ordinal

    fun intToReelType(value: Int?): ReelType = ReelType.getReelType(value ?: -1)
}
