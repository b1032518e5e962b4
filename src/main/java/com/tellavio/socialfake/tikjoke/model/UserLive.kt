package com.tellavio.socialfake.tikjoke.model

import com.tellavio.socialfake.tikjoke.room.entities.UserEntity

/**
 * One row of the live list: a user with one of its lives. A user without a live has liveId 0.
 */
class UserLive(
    var userEntity: UserEntity? = null,
    var liveId: Long = 0L,
    var isLiveEnabled: Boolean = false,
    var liveWatchingCount: Long = 0L,
    var liveLikesCount: Long = 0L
)
