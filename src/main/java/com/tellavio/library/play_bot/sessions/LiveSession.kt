/*
 * Simulates an audience for a live stream: each call to update moves a simulated online count,
 * picks random users to join, builds join, general and greeting comments, and returns them with a
 * suggested delay before the next call. The online count drives every random choice: how many
 * users join, how many comments appear and how long the delay is. liveUsers holds everyone who has
 * joined and supplies authors for general comments, while newUsers holds recent joiners waiting to
 * be greeted. All changes made in update run under a lock on liveUsers, and destroy empties the
 * lists and zeroes both counts.
 */
package com.tellavio.library.play_bot.sessions

import com.tellavio.library.play_bot.PlayComments
import com.tellavio.library.play_bot.PlayUsers
import com.tellavio.library.play_bot.data.LiveSessionData
import com.tellavio.library.play_bot.models.LiveSessionConfig
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.library.play_bot.models.PlayUserComment
import java.util.Calendar

class LiveSession(val config: LiveSessionConfig) {

    companion object {
        /**
         * When liveUsers grows past this size, update drops its oldest entries and keeps roughly
         * the newer half.
         */
        const val MAX_LIVE_USERS_IN_LIST = 1_000
        /**
         * Once newUsers exceeds this size, update cuts it back to its newest five entries.
         */
        const val MAX_LIVE_NEW_USERS_IN_LIST = 10
    }

    private val liveUsers = mutableListOf<PlayUser>()
    /**
     * Scratch list that update reuses when trimming both liveUsers and newUsers.
     */
    private val tmpLiveUsers = mutableListOf<PlayUser>()

    /**
     * Recent joiners, newest first, who may still get a greeting comment; each greeted user is
     * removed.
     */
    private val newUsers = mutableListOf<PlayUser>()

    private var currentOnline: Long = config.startingOnline
    /**
     * Once currentOnline reaches this value, growth stops and the count fluctuates around it.
     */
    private var maxOnline: Long = config.maxOnline

    /**
     * Afterwards both counts are zero, so later updates keep the online count at zero because the
     * fluctuation range becomes 0..0.
     */
    fun destroy() {
        this.liveUsers.clear()
        this.tmpLiveUsers.clear()
        this.newUsers.clear()
        this.currentOnline = 0L
        this.maxOnline = 0L
    }

    private fun updateCurrentOnline() {
        // Below maxOnline the count only grows, by zero or more when under 10, in steps that widen
        // with size; at 300 the step is drawn from 10..30. At or above maxOnline it moves by
        // currentOnline/50 to currentOnline/30, capped at 100 and 1000, going up one time in four
        // and down otherwise; at 1500 that change is 30 to 50.
        currentOnline += if (currentOnline < maxOnline) {
            if (currentOnline < 10) {
                (0..2).random().toLong()
            } else if (currentOnline < 30) {
                (1..3).random().toLong()
            } else if (currentOnline < 60) {
                (1..5).random().toLong()
            } else if (currentOnline < 100) {
                (2..6).random().toLong()
            } else {
                (currentOnline / 30).coerceAtMost(100L).let { min ->
                    (currentOnline / 10).coerceAtMost(1_000L).let { max ->
                        (min..max).random().toLong()
                    }
                }
            }
        } else {
            (currentOnline / 50).coerceAtMost(100L).let { min ->
                (currentOnline / 30).coerceAtMost(1_000L).let { max ->
                    if ((0..3).random() == 1) {
                        (min..max).random()
                    } else {
                        -(min..max).random()
                    }
                }
            }
        }
    }

    private fun getCommentsToLoad(): Int {
        // Online tiers set how many general comments to request: 2..5 from 100 to 499, 3..6 from
        // 500 to 999, and 5..10 from 1000 up, whether or not maxOnline has been reached.
        return if (currentOnline <= 5) {
            0
        } else if (currentOnline < 30) {
            (0..1).random()
        } else if (currentOnline < 100) {
            (0..2).random()
        } else if (currentOnline < 1_000) {
            if (currentOnline < 10) {
                (0..1).random()
            } else if (currentOnline < 100) {
                (1..3).random()
            } else if (currentOnline < 500) {
                (2..5).random()
            } else if (currentOnline < 1_000) {
                (3..6).random()
            } else {
                (4..8).random()
            }
        } else if (currentOnline < maxOnline) {
            (5..10).random()
        } else {
            (5..10).random()
        }
    }

    private fun loadNewLiveUsers(): List<PlayUser> {
        return PlayUsers.getRandomUsers(
            if (currentOnline < 5) {
                (currentOnline.toInt() - newUsers.size)
            } else if (currentOnline < 20) {
                (0..1).random()
            } else if (currentOnline < 50) {
                (0..2).random()
            } else if (currentOnline < 5_000) {
                (0..5).random()
            } else if (currentOnline < 10_000) {
                (0..8).random()
            } else {
                (0..10).random()
            }
        )
    }

    private fun getNextUpdateDelay(): Long {
        // Higher online counts mostly give shorter delays, but the 1000 to 9999 band draws from
        // 100..2000, which can be shorter than the next tier.
        return if (currentOnline < 20) {
            (3_000L..4_000L).random()
        } else if (currentOnline < 100) {
            (2_000L..3_500L).random()
        } else if (currentOnline < 1_000) {
            (1_000L..3_000L).random()
        } else if (currentOnline < 10_000) {
            (100L..2_000L).random()
        } else if (currentOnline < 100_000) {
            (1_000L..1_500L).random()
        } else if (currentOnline < 1_000_000) {
            (800L..1_000L).random()
        } else {
            (500L..1_000L).random()
        }
    }

    fun update(): LiveSessionData {
        // The online count is updated first, so the comment count, the joiners and the delay all
        // follow the new value.
        return synchronized(this.liveUsers) {
            updateCurrentOnline()

            val commentsToLoad = getCommentsToLoad()
            val newLiveUsers = loadNewLiveUsers()

            val newUsersJoinComments = mutableListOf<PlayUserComment>()
            val newLiveComments = mutableListOf<PlayUserComment>()

            // Update comments
            run {
                // Each joiner gets exactly one JOIN comment, returned apart from the other
                // comments.
                newLiveUsers.forEach { user ->
                    newUsersJoinComments.add(
                        PlayUserComment(
                            playUser = user,
                            comment = "Joined",
                            time = Calendar.getInstance().time,
                            type = PlayUserComment.CommentType.JOIN,
                        )
                    )
                }

                // Authors come from liveUsers before this round's joiners are added, and the
                // request is capped at the list size; one user can author several comments.
                if (currentOnline > 10 && liveUsers.size > 0) {
                    // Update general comments
                    PlayComments.getRandomLiveStringCommentsWithEmotes(
                        threadCount = commentsToLoad.coerceAtMost(liveUsers.size),
                        emojiWeight = 0.8F,
                    ).forEach { comment ->
                        newLiveComments.add(
                            PlayUserComment(
                                playUser = liveUsers[(0 until liveUsers.size).random()],
                                comment = comment,
                                time = Calendar.getInstance().time,
                            )
                        )
                    }
                }

                // On about half of the updates, zero to three pending users are greeted, never
                // more than are pending; each greeting removes its user, so nobody is greeted
                // twice.
                if (newUsers.size > 0) {
                    if ((0..1).random() == 0) {
                        // Update greeting comments

                        PlayComments.getRandomStringGreetComments(
                            threadCount = (0..3.coerceAtMost(newUsers.size)).random(),
                        ).forEach { comment ->
                            val user = newUsers.removeAt((0 until newUsers.size).random())

                            newLiveComments.add(
                                PlayUserComment(
                                    playUser = user,
                                    comment = comment,
                                    time = Calendar.getInstance().time,
                                    type = PlayUserComment.CommentType.GREETING_COMMENT,
                                )
                            )
                        }
                    }
                }
            }

            // Update users
            run {
                // Trimming runs before this round's joiners are added: with 1005 users, indices
                // 0..500 are dropped and 504 remain.
                if (liveUsers.size > MAX_LIVE_USERS_IN_LIST) {
                    // Keep only the newer half of [liveUsers]
                    tmpLiveUsers.clear()
                    tmpLiveUsers.addAll(
                        liveUsers.filterIndexed { i, user ->
                            i > MAX_LIVE_USERS_IN_LIST / 2
                        }
                    )
                    liveUsers.clear()
                    liveUsers.addAll(tmpLiveUsers)
                }

                liveUsers.addAll(newLiveUsers)
                // Joiners go to the front, so index 0 is the newest and the trim below keeps the
                // five newest.
                newUsers.addAll(0, newLiveUsers)

                if (newUsers.size > MAX_LIVE_NEW_USERS_IN_LIST) {
                    tmpLiveUsers.clear()
                    tmpLiveUsers.addAll(
                        newUsers.filterIndexed { i, user ->
                            i < MAX_LIVE_NEW_USERS_IN_LIST / 2
                        }
                    )
                    newUsers.clear()
                    newUsers.addAll(tmpLiveUsers)
                }
            }

            // General and greeting comments are shuffled together, while join comments keep their
            // joining order.
            LiveSessionData(
                newUsers = newLiveUsers,
                newComments = newLiveComments.shuffled(),
                newUsersJoinComments = newUsersJoinComments,
                online = currentOnline,
                nextCallDelay = getNextUpdateDelay(),
            )
        }
    }
}
