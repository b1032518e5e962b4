/*
 * Represents a reel post with its media links, author details and engagement counts, and
 * serializes it into an Android Parcel. writeToParcel and CREATOR.createFromParcel walk the
 * sixteen properties in the same order, so adding or reordering a property means changing both
 * together. The nested ReelType enum says whether the media is an image or a video.
 */
package com.tellavio.socialfake.tikjoke.room.entities

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class ReelsEntity(

    var reelId: Long = 0L,
    var refUserId: Long = 0,
    var reelType: ReelType = ReelType.VIDEO,
    var reelUrl: String? = null,
    var reelThumbUrl: String? = null,
    var reelDescription: String? = null,
    var musicCoverTitle: String? = null,
    var musicCoverImageLink: String? = null,
    var userProfilePicUrl: String? = null,
    var userName: String? = null,
    var likesCount: Long = 0L,
    var commentsCount: Long = 0L,
    var shareCount: Long = 0L,
    var contentWarning: String? = null,
    var youLiked: Boolean = false,
    var date: Date? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(reelId)
        parcel.writeLong(refUserId)
        // The type is stored by its enum name and rebuilt with valueOf when read, so both sides
        // must share the same constant names; a null or unknown name makes createFromParcel throw.
        parcel.writeString(reelType.name)
        parcel.writeString(reelUrl)
        parcel.writeString(reelThumbUrl)
        parcel.writeString(reelDescription)
        parcel.writeString(musicCoverTitle)
        parcel.writeString(musicCoverImageLink)
        parcel.writeString(userProfilePicUrl)
        parcel.writeString(userName)
        parcel.writeLong(likesCount)
        parcel.writeLong(commentsCount)
        parcel.writeLong(shareCount)
        parcel.writeString(contentWarning)
        parcel.writeInt(if (youLiked) 1 else 0)
        // The date goes through Java serialization, which accepts null and reads it back as null.
        parcel.writeSerializable(date)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReelsEntity> {
        override fun createFromParcel(parcel: Parcel): ReelsEntity {
            return ReelsEntity(
                parcel.readLong(),
                parcel.readLong(),
                ReelType.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readSerializable() as Date?
            )
        }

        override fun newArray(size: Int): Array<ReelsEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each constant carries a display label in status, separate from the constant name used when
     * parceling.
     */
    enum class ReelType(
        val status: String
    ) {

        IMAGE("Image"),
        VIDEO("Video");

        companion object {
            // Looks up a type by ordinal, falling back to VIDEO when none matches
            fun getReelType(id: Int): ReelType {
                // Ordinals follow declaration order, so getReelType(0) gives IMAGE and
                // getReelType(1) gives VIDEO, while 5 or -1 leave this default in place.
                var returningType: ReelType = VIDEO
                for (reelType in values()) {
                    if (reelType.ordinal == id) {
                        returningType = reelType
                        break
                    }
                }
                return returningType
            }
        }

    }
}
