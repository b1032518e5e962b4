/*
 * Lets a user row travel between screens as a Parcelable by flattening its fields into a Parcel
 * and rebuilding it. writeToParcel and CREATOR.createFromParcel must keep the same field order,
 * and booleans travel as ints.
 */
package com.tellavio.socialfake.tikjoke.room.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * A row of the user table: a profile user (the app's own accounts, one of them current) or a
 * contact, whose refUserId is the profile user it was added with.
 */
data class UserEntity(
    var userId: Long = 0L,
    var refUserId: Long = 0L,
    var userName: String? = null,
    var firstName: String? = null,
    var bio: String? = null,
    var profilePic: String? = null,
    var defaultAlbumPic: String? = null,
    var isVerified: Boolean = false,
    var isProfileUser: Boolean = false,
    var isCurrentUser: Boolean = false,
    var isFollowing: Boolean = false,
    var followers: Long = 0L,
    var following: Long = 0L,
    var likes: Long = 0L
) : Parcelable {

    /**
     * The sequence of writes here is the parcel's format. createFromParcel reads by position only,
     * so any field added, removed or reordered must change in both places together; otherwise
     * every later value shifts into the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(userId)
        parcel.writeLong(refUserId)
        parcel.writeString(userName)
        parcel.writeString(firstName)
        parcel.writeString(bio)
        parcel.writeString(profilePic)
        parcel.writeString(defaultAlbumPic)
        // Each boolean is written as 1 or 0. The reader maps any non-zero int to true.
        parcel.writeInt(if (isVerified) 1 else 0)
        parcel.writeInt(if (isProfileUser) 1 else 0)
        parcel.writeInt(if (isCurrentUser) 1 else 0)
        parcel.writeInt(if (isFollowing) 1 else 0)
        parcel.writeLong(followers)
        parcel.writeLong(following)
        parcel.writeLong(likes)
    }

    /**
     * 0 means the parcel holds no special objects, such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserEntity> {
        // Reads in the order writeToParcel writes.
        override fun createFromParcel(parcel: Parcel): UserEntity {
            return UserEntity(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong()
            )
        }

        /**
         * Returns an empty array of the requested length, for the framework to fill with parcelled
         * users.
         */
        override fun newArray(size: Int): Array<UserEntity?> {
            return arrayOfNulls(size)
        }
    }
}
