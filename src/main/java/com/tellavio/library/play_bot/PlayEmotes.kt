/*
 * Builds random emoji strings from two integer resource arrays of Unicode code points. init loads
 * each array and also copies both into one combined list, so init must run before any
 * getRandomEmoji call reads the lateinit arrays.
 */
package com.tellavio.library.play_bot

import android.content.Context

object PlayEmotes: PlayBase() {

    private val all = ArrayList<Int>()
    private lateinit var faceEmotion: IntArray
    private lateinit var emotion: IntArray
    override fun init(context: Context) {
        faceEmotion = context.resources.getIntArray(R.array.emoji_face_affection)
        emotion = context.resources.getIntArray(R.array.emoji_emotion)
        for(value in faceEmotion) all.add(value)
        for(value in emotion) all.add(value)
    }

    fun getRandomEmoji( min: Int, max: Int, type: EmojiType = EmojiType.ALL) : String {
        // The count is drawn inclusively, so min 1 and max 3 gives one to three emoji, each
        // followed by a space.
        val count = (min..max).random()
        val builder = StringBuilder()
        for(i in 1..count){
            builder.append(getRandomEmoji(type))
            builder.append(" ")
        }
        return builder.toString()
    }

    fun getRandomEmoji(type: EmojiType = EmojiType.ALL) : String {
        val unicode = when(type){
            EmojiType.FACE -> faceEmotion[(0..faceEmotion.size-1).random()]
            EmojiType.LOVE -> emotion[(0..emotion.size-1).random()]
            else -> all[(0..all.size-1).random()]
        }

        return String(Character.toChars(unicode))
    }

    enum class EmojiType{
        ALL, FACE, LOVE
    }

}
