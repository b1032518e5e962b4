/*
 * Holds one comment on a reel, optionally a reply through parentCommentId, and flattens it into an
 * Android Parcel so it can move between components. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in the same order and with the same encodings, because a Parcel is read
 * back by position.
 */
package com.tellavio.socialfake.tikjoke.room.entities

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class ReelsCommentsEntity(
    var reelsCommentId: Long = 0,
    var refReelId: Long = 0,
    var refUserId: Long? = 0,
    var parentCommentId: Long? = null,
    var comment: String? = null,
    var likes: Long = 0L,
    var date: Date? = null,
    var youLiked: Boolean = false,
    var isMarked: Boolean = false
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ReelsCommentsEntity> {
        override fun createFromParcel(parcel: Parcel): ReelsCommentsEntity {
            return ReelsCommentsEntity(
                parcel.readLong(),
                parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readSerializable() as Date?,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ReelsCommentsEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(reelsCommentId)
        parcel.writeLong(refReelId)
        // Writes a presence flag (0 for null, 1 otherwise), then the long only when present; for a
        // null parentCommentId only the 0 is written, and createFromParcel reads it back as null
        // without consuming a long.
        parcel.writeInt(if (refUserId == null) 0 else 1)
        refUserId?.let { parcel.writeLong(it) }
        parcel.writeInt(if (parentCommentId == null) 0 else 1)
        parentCommentId?.let { parcel.writeLong(it) }
        parcel.writeString(comment)
        parcel.writeLong(likes)
        parcel.writeSerializable(date)
        // Booleans are stored as ints, and any nonzero value reads back as true.
        parcel.writeInt(if (youLiked) 1 else 0)
        parcel.writeInt(if (isMarked) 1 else 0)
    }
}
