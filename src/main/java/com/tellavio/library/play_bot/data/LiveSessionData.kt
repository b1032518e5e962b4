package com.tellavio.library.play_bot.data

import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.library.play_bot.models.PlayUserComment

/**
 * One tick of a live session: who joined, what was said, how many watch and when to ask again.
 */
data class LiveSessionData(
    val newUsers: List<PlayUser>,
    val newComments: List<PlayUserComment>,
    val newUsersJoinComments: List<PlayUserComment>,
    val online: Long,
    val nextCallDelay: Long,
)
