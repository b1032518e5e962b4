/*
 * Loads comment text from string-array resources into pools and draws random live comments, post
 * comments, greetings, questions and country sentences from them. The comments can be decorated
 * with emojis from PlayEmotes and attributed to random PlayUsers users. init must run before any
 * generator, because the lateinit arrays are unset and the pools empty until then. The user's own
 * comments are stored and read through the PlayBotDatabase DAO. Random rolls use
 * (0..100).random(), which has 101 outcomes, so a "< n" test succeeds with probability n/101.
 */
package com.tellavio.library.play_bot

import android.content.Context
import com.tellavio.library.play_bot.models.PlayUserComment
import com.tellavio.library.play_bot.room.converters.EnumConverter
import com.tellavio.library.play_bot.room.db.PlayBotDatabase
import java.util.Calendar

/**
 * Utility class to generate Live Comments, Post Comments and List of Strings for various chats.
 */
internal object PlayComments : PlayBase() {

    /**
     * Pools that the generators draw from, each mixing several resource arrays: liveComments holds
     * live comments, questions and symbol comments, and postComments holds post comments plus
     * greetings.
     */
    private val liveComments: ArrayList<String> = arrayListOf()
    private val popupComments: ArrayList<String> = arrayListOf()
    private val greetings: ArrayList<String> = arrayListOf()
    private val questions: ArrayList<String> = arrayListOf()
    private val postComments: ArrayList<String> = arrayListOf()
    private val allComments: ArrayList<String> = arrayListOf()

    /**
     * Raw resource arrays, unset until init runs; PlayChat reads mQuestions and mGreetComments,
     * and getRandomCountryComment combines mCountries with mCountrySentence.
     */
    internal lateinit var mLiveComments: Array<String>
    internal lateinit var mLiveCommentsSymbols: Array<String>
    internal lateinit var mPostComments: Array<String>
    internal lateinit var mGreetComments: Array<String>
    internal lateinit var mQuestions: Array<String>
    internal lateinit var mCountries: Array<String>
    internal lateinit var mCountrySentence: Array<String>

    override fun init(context: Context) {
        // Clearing first lets init run again, for example after deInitialize with another locale,
        // without stacking duplicate entries in the pools.
        liveComments.clear()
        popupComments.clear()
        greetings.clear()
        questions.clear()
        postComments.clear()
        allComments.clear()

        // Strings come from the given context's resources, so a context configured for another
        // locale yields that locale's text.
        mLiveComments = context.resources.getStringArray(R.array.live_comments)
        mLiveCommentsSymbols = context.resources.getStringArray(R.array.live_comments_symbols)
        mGreetComments = context.resources.getStringArray(R.array.greet_comments)
        mPostComments = context.resources.getStringArray(R.array.post_comments)
        mQuestions = context.resources.getStringArray(R.array.questions)
        mCountries = context.resources.getStringArray(R.array.countries)
        mCountrySentence = context.resources.getStringArray(R.array.country_sentence)

        greetings.addAll(mGreetComments)
        questions.addAll(mQuestions)

        liveComments.addAll(mLiveComments)
        liveComments.addAll(mQuestions)
        liveComments.addAll(mLiveCommentsSymbols)

        postComments.addAll(mPostComments)
        postComments.addAll(mGreetComments)

        allComments.addAll(mLiveComments)
        allComments.addAll(mGreetComments)
        allComments.addAll(mPostComments)
        allComments.addAll(mQuestions)
        allComments.addAll(mLiveCommentsSymbols)

        popupComments.addAll(mQuestions)
        popupComments.addAll(mGreetComments)
    }

    /**
     * Stores one of the user's own bot comments; its type says whether it is a post or a live
     * comment.
     */
    fun addUserCommentToDB(context: Context, comment: PlayUserComment) {
        // Writes straight through the DAO, so PlayBotDatabase.init must already have run.
        PlayBotDatabase.instance.playUserCommentDao().addPlayUserCommentEntity(comment)
    }

    /**
     * Removes a stored bot comment, found by its commentId.
     */
    fun removeComment(context: Context, comment: PlayUserComment) {
        PlayBotDatabase.instance.playUserCommentDao().removePlayUserCommentEntity(comment)
    }

    fun getCustomPostComments(): List<PlayUserComment> =
        getCustomComments(PlayUserComment.CommentType.COMMENT)

    fun getCustomLiveComments(): List<PlayUserComment> =
        getCustomComments(PlayUserComment.CommentType.LIVE_COMMENT)

    /**
     * The enum is mapped by EnumConverter to the integer used for the type query; the !! throws if
     * that mapping yields null.
     */
    private fun getCustomComments(type: PlayUserComment.CommentType): List<PlayUserComment> =
        PlayBotDatabase.instance.playUserCommentDao()
            .getPlayUserCommentsByType(EnumConverter().userCommentTypeToInt(type)!!)

    /**
     * Generate List of Post Comments, some of them emote only.
     */
    fun getRandomPostComments(threadCount: Int): List<PlayUserComment> {
        return mutableListOf<PlayUserComment>().apply {
            (1..threadCount).forEach {
                // A post comment is emote-only in 60 of 101 outcomes, about 59%. Otherwise a post
                // comment or greeting is chosen, and weight 0.7 gives it appended emojis in 70 of
                // 101 outcomes, about 69%.
                val isEmoteOnly: Boolean = (0..100).random() < 60
                val comment: String =
                    if (isEmoteOnly) getRandomEmoteOnlyComment()
                    else getRandomComment(postComments, canShowEmojiByWeight(0.7f))

                // Each comment is stamped with the current time when it is built.
                add(PlayUserComment(
                    PlayUsers.getRandomUser(),
                    comment,
                    Calendar.getInstance().time
                ))
            }
        }
    }

    /**
     * Generate List of Live Comments.
     */
    fun getRandomComments(threadCount: Int): List<PlayUserComment> {
        // Uses the same live pool as getRandomStringComments, but wraps each text with a random
        // user and a timestamp.
        return mutableListOf<PlayUserComment>().apply {
            (1..threadCount).forEach {
                add(
                    PlayUserComment(
                        PlayUsers.getRandomUser(),
                        getRandomComment(liveComments, false),
                        Calendar.getInstance().time
                    )
                )
            }
        }
    }

    /**
     * Generate List of Live Comments, in String.
     */
    fun getRandomStringComments(threadCount: Int): List<String> {
        return mutableListOf<String>().apply {
            (1..threadCount).forEach {
                add(getRandomComment(liveComments, false))
            }
        }
    }

    /**
     * Generate List of Greetings, in String.
     */
    fun getRandomStringGreetComments(threadCount: Int): List<String> {
        return mutableListOf<String>().apply {
            (1..threadCount).forEach {
                add(getRandomComment(greetings, false))
            }
        }
    }

    /**
     * Generate List of Questions, in String.
     */
    fun getRandomStringQuestions(threadCount: Int): List<String> {
        return mutableListOf<String>().apply {
            (1..threadCount).forEach {
                add(getRandomComment(questions, false))
            }
        }
    }

    /**
     * Generate Live Comment with Emojis and/or Emotes.
     *
     * @param emojiWeight: The likelihood of getting an Emoji or Emote based on User Comment.
     * @return List of Fake user comment with Emojis and/or Emotes.
     */
    fun getRandomLiveCommentsWithEmotes(
        threadCount: Int,
        emojiWeight: Float
    ): List<PlayUserComment> {
        // A zero or negative weight skips the emoji roll and returns plain live comments.
        if (emojiWeight <= 0) return getRandomComments(threadCount)
        return mutableListOf<PlayUserComment>().apply {
            (1..threadCount).forEach {
                // With weight 0.5 this roll succeeds in 50 of 101 outcomes. A success is then
                // split evenly between an emote-only comment and a live comment with emojis
                // appended.
                val canContainEmoji = canShowEmojiByWeight(emojiWeight)
                if (canContainEmoji) {
                    val isEmoteOnly = (0..1).random() == 0
                    if (isEmoteOnly) add(
                        PlayUserComment(
                            PlayUsers.getRandomUser(),
                            getRandomEmoteOnlyComment(),
                            Calendar.getInstance().time
                        )
                    )
                    else add(
                        PlayUserComment(
                            PlayUsers.getRandomUser(),
                            getRandomComment(liveComments, true),
                            Calendar.getInstance().time
                        )
                    )
                } else {
                    add(
                        PlayUserComment(
                            PlayUsers.getRandomUser(),
                            getRandomComment(liveComments, false),
                            Calendar.getInstance().time
                        )
                    )
                }
            }
        }
    }

    /**
     * Generate Live Comment with Emojis and/or Emotes, in String.
     *
     * @param emojiWeight: The likelihood of getting an Emoji or Emote based on User Comment.
     * @return List of Fake user comment with Emojis and/or Emotes.
     */
    fun getRandomLiveStringCommentsWithEmotes(threadCount: Int, emojiWeight: Float): List<String> {
        if (emojiWeight <= 0) return getRandomStringComments(threadCount)
        return mutableListOf<String>().apply {
            (1..threadCount).forEach {
                val canContainEmoji = canShowEmojiByWeight(emojiWeight)
                if (canContainEmoji) {
                    val isEmoteOnly = (0..1).random() == 0
                    if (isEmoteOnly) {
                        add(getRandomEmoteOnlyComment())
                    } else if ((0..100).random() < 10) {
                        add(getRandomCountryComment(false))
                    } else add(getRandomComment(liveComments, true))
                } else {
                    add(getRandomComment(liveComments, false))
                }
            }
        }
    }

    private fun getRandomEmoteOnlyComment(): String {
        // Emote-only text passes 1 and 8 to PlayEmotes.getRandomEmoji, while emojis added after a
        // comment use 1 and 3.
        return PlayEmotes.getRandomEmoji(1, 8)
    }

    private fun canShowEmojiByWeight(weight: Float): Boolean {
        // The weight is clamped to 0..1 and then truncated to a whole percent: 0.255 gives a
        // cutoff of 25, which is true for 25 of the 101 values 0..100. Weight 1.0 gives a cutoff
        // of 100, so a draw of 100 still returns false, about 1% of the time; weight 0 never
        // returns true.
        val weight = if (weight > 1.0f) 1.0f else if (weight <= 0) 0f else weight
        val rand = (0..100).random().toFloat()
        val cutoff: Int = (weight * 100).toInt()
        return rand < cutoff
    }

    private fun getRandomComment(dataSet: ArrayList<String>, withEmoji: Boolean): String {
        // The pool must not be empty, because random() on the empty range 0..-1 throws.
        return dataSet[(0..dataSet.size - 1).random()].let {
            if (withEmoji) appendEmoji(it) else it
        }
    }

    private fun appendEmoji(comment: String): String {
        return StringBuilder().apply {
            append(comment)
            append(" ")
            // The separator is one or two spaces, chosen evenly, and it comes before the emoji
            // string from PlayEmotes.
            if ((0..1).random() == 0) append(" ")
            append(PlayEmotes.getRandomEmoji(1, 3))
        }.toString()
    }

    private fun getRandomCountryComment(forceEmoji: Boolean): String {
        // Both arrays must be non-empty, and the country and the template are chosen independently
        // of each other.
        val countryIndex = mCountries.indices.random()
        val sentenceIndex = mCountrySentence.indices.random()
        // "$c" in the sentence template is the placeholder for the country name
        val sentence = mCountrySentence[sentenceIndex].replace("\$c", mCountries[countryIndex])
        // forceEmoji set to true always appends emojis; otherwise they are appended in 30 of 101
        // outcomes.
        return if (forceEmoji || (0..100).random() < 30) {
            appendEmoji(sentence)
        } else {
            sentence
        }
    }
}
