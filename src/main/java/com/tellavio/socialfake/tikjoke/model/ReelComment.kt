/*
 * Wraps a reel comment entity with the commenter's name and picture and a header flag, and
 * flattens it to an Android Parcel and back; writeToParcel and createFromParcel must keep the same
 * field order.
 */
package com.tellavio.socialfake.tikjoke.model

import android.os.Parcel
import android.os.Parcelable
import com.tellavio.socialfake.tikjoke.room.entities.ReelsCommentsEntity

class ReelComment(
    var reelCommentsEntity: ReelsCommentsEntity? = null,
    var userName: String? = null,
    var profilePic: String? = null,
    var isCommentHeader: Boolean = false,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0 or 1 marks whether the entity follows, so a null entity round-trips as null.
        if (reelCommentsEntity == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            reelCommentsEntity!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(userName)
        parcel.writeString(profilePic)
        parcel.writeInt(if (isCommentHeader) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ReelComment> {
        /**
         * Kotlin evaluates these arguments left to right, matching the write order: flag, entity,
         * name, picture, header int.
         */
        override fun createFromParcel(parcel: Parcel): ReelComment {
            return ReelComment(
                if (parcel.readInt() == 0) null else ReelsCommentsEntity.CREATOR.createFromParcel(
                    parcel
                ),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ReelComment?> {
            return arrayOfNulls(size)
        }
    }
}
