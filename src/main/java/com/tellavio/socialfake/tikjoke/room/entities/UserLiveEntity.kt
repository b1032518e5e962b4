package com.tellavio.socialfake.tikjoke.room.entities

import java.util.Date

/**
 * A row of the user_live table: a live of the user refUserId, shown in the live list while isLive.
 */
data class UserLiveEntity(
    var userLiveId: Long = 0L,
    var refUserId: Long = 0L,
    var isLive: Boolean = false,
    var liveVideoUrl: String? = null,
    var liveVideoThumbUrl: String? = null,
    var isVideo: Boolean = false,
    var watchingCount: Long = 0L,
    var maxWatching: Long = 0L,
    var likesCount: Long = 0L,
    var startDate: Date? = null,
    var endDate: Date? = null,
    var date: Date? = null
)
