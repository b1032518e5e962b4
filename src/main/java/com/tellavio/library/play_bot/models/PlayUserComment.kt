package com.tellavio.library.play_bot.models

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 *
 * Define an Kotlin data class for a user comment
 * @param [playUser] user
 * @param [comment] user comment
 * @param [time] comment time
 * @param [type] comment type
 */
data class PlayUserComment(
    val playUser: PlayUser,
    val comment: String,
    val time: Date,
    var type: CommentType = CommentType.COMMENT
) : Parcelable {

    /** Row id in table play_user_comment; 0 until stored (the insert then picks one). */
    var commentId: Long = 0

    /**
     * A stored custom comment (the row shape of play_user_comment) or a comment typed in a live.
     * It has no bot user of its own, so an empty one stands in and the time is now.
     */
    constructor(commentId: Long, comment: String?, type: CommentType) :
            this(PlayUser(null, null, null, false), comment.orEmpty(), Date(), type) {
        this.commentId = commentId
    }

    enum class CommentType {
        COMMENT, LIVE_COMMENT, JOIN, GREETING_COMMENT, QUESTION, HATE_COMMENT
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The user's fields are written inline, with no class header, so createFromParcel must
        // read them back through PlayUser.CREATOR directly.
        playUser.writeToParcel(out, flags)
        out.writeString(comment)
        out.writeSerializable(time)
        // The enum travels by name, so renaming a constant breaks reading parcels that used the
        // old name.
        out.writeString(type.name)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlayUserComment> {
        override fun createFromParcel(parcel: Parcel): PlayUserComment {
            return PlayUserComment(
                PlayUser.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readSerializable() as Date,
                CommentType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<PlayUserComment?> {
            return arrayOfNulls(size)
        }
    }
}
