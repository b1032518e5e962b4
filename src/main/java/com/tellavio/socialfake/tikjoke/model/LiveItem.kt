package com.tellavio.socialfake.tikjoke.model

import com.tellavio.socialfake.tikjoke.room.entities.UserLiveEntity

/**
 * A saved live joined with its host's name, picture and verified flag.
 */
class LiveItem(
    var userLiveEntity: UserLiveEntity? = null,
    var userId: Long = 0L,
    var userDisplayName: String? = null,
    var userDisplayImage: String? = null,
    var isUserVerified: Boolean = false
)
