package com.tellavio.library.play_bot.models

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 *
 * Define an Kotlin data class for the user
 *
 * @param [userName] user user name
 * @param [name] user user, full name
 * @param [profilePic] user profile icon
 * @param [followers] followers count
 * @param [following] following count
 * @param [likes] likes count
 * @param [areYouFollowing] check if user is following yes or no
 * @param [male] true for male, false for female
 * @param [reels] reels of the user
 */
data class PlayUser(
    val userName: String?,
    val name: String?,
    val profilePic: Int?,
    val male: Boolean,
    var followers: Long = 0,
    var following: Long = 0,
    var likes: Long = 0,
    var areYouFollowing: Boolean = false,
    var reels: ArrayList<Int>? = null,
) : Parcelable {

    /** Row id of a custom bot user stored by PlayUsers.addUserToDB; 0 for generated users. */
    var id: Long = 0

    /** Picture file name of a custom bot user (BOT_PROFILE images); generated users use profilePic. */
    var profilePicPath: String? = null

    /**
     * A custom bot user as the add-bot-user screen makes it. dob and isActive are not kept.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        id: Long,
        userName: String?,
        name: String?,
        dob: Date?,
        pic: String?,
        isActive: Boolean,
        followCount: Long,
        followingCount: Long
    ) : this(userName, name, null, false, followCount, followingCount) {
        this.id = id
        profilePicPath = pic
    }

    /**
     * Used to Parcel the user object.
     * @param out parcel obj
     * @param flags flags
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Fields are written in a fixed order that createFromParcel reads back one for one, so any
        // added, removed or reordered field must change both methods together.
        out.writeString(userName)
        out.writeString(name)
        // A nullable icon is written as a 0/1 presence flag, followed by the value only when the
        // flag is 1.
        if (profilePic == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(profilePic)
        }
        out.writeInt(if (male) 1 else 0)
        out.writeLong(followers)
        out.writeLong(following)
        out.writeLong(likes)
        out.writeInt(if (areYouFollowing) 1 else 0)

        // Reels use a presence flag, then the size, then each element. For example, [7, 9] is
        // written as 1, 2, 7, 9, and null as just 0.
        reels.let {
            if (it == null)
                out.writeInt(0)
            else {
                out.writeInt(1)
                out.writeInt(it.size)
                it.forEach {
                    out.writeInt(it)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android finds the static CREATOR field it requires on
     * every Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<PlayUser> {
        /**
         * Creates object from parcel object.
         * @param parcel parcel object to be converted to object of type [PlayUser]
         */
        override fun createFromParcel(parcel: Parcel): PlayUser {
            // Kotlin evaluates arguments in the order written, named or not, so the reads below
            // follow the write order exactly.
            return PlayUser(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt() != 0,
                followers = parcel.readLong(),
                following = parcel.readLong(),
                likes = parcel.readLong(),
                areYouFollowing = parcel.readInt() != 0,
                reels = if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
                    ArrayList<Int>(size).apply {
                        // The size read just before drives how many ints are consumed.
                        repeat(size) {
                            add(parcel.readInt())
                        }
                    }
                },
            )
        }

        /**
         * Creates array of size.
         */
        override fun newArray(size: Int): Array<PlayUser?> {
            return arrayOfNulls(size)
        }

    }
}
