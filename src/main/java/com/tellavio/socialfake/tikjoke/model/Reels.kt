/*
 * Packs a reel record, the comments held for it and the poster's profile flags into one Parcelable
 * so a reel can pass between Android components. writeToParcel and the private Parcel constructor
 * must keep the same field order, since a parcel holds no field names. Each nullable entity is
 * preceded by a 0/1 presence int, and the comment list also by its size.
 */
package com.tellavio.socialfake.tikjoke.model

import android.os.Parcel
import android.os.Parcelable
import com.tellavio.socialfake.tikjoke.room.entities.ReelsCommentsEntity
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity

class Reels(
    var reelsEntity: ReelsEntity? = null,
    var commentsEntities: MutableList<ReelsCommentsEntity>? = null,
    var userId: Long = 0L,
    var userDisplayName: String? = null,
    var isUserVerified: Boolean = false,
    var isProfileUser: Boolean = false,
    var isCurrentUser: Boolean = false,
    var isFollowingThisUser: Boolean = false,
    var userDescription: String? = null,
    var userDisplayImage: String? = null
) : Parcelable {
    /**
     * Adds the comments held in the list to the entity's stored commentsCount, e.g. 3 in the list
     * plus 10 stored gives 13.
     */
    val totalCommentsCount: Long
        get() = (commentsEntities?.size ?: 0).toLong() + (reelsEntity?.commentsCount ?: 0L)

    /**
     * Takes the last list element; an empty list asks for index 0, which throws and is caught,
     * giving null, as does a null list.
     */
    val latestComment: ReelsCommentsEntity? get() = try { commentsEntities?.get(if(commentsEntities.isNullOrEmpty()) 0 else commentsEntities?.size!!.minus(1)) } catch (e: Exception) { null }
    val firstComment: ReelsCommentsEntity? get() = try{ if(commentsEntities.isNullOrEmpty()) null else commentsEntities?.get(0) }catch (e: Exception){ null }

    /**
     * Reads values in exactly the order writeToParcel wrote them, and each nested entity reads
     * itself from the current parcel position.
     */
    private constructor(parcel: Parcel) : this(
        reelsEntity = if(parcel.readInt() == 0) null else ReelsEntity.CREATOR.createFromParcel(parcel),
        commentsEntities = if(parcel.readInt() == 0) null else MutableList(parcel.readInt()) {
            ReelsCommentsEntity.CREATOR.createFromParcel(parcel)
        },
        userId = parcel.readLong(),
        userDisplayName = parcel.readString(),
        isUserVerified = parcel.readInt() != 0,
        isProfileUser = parcel.readInt() != 0,
        isCurrentUser = parcel.readInt() != 0,
        isFollowingThisUser = parcel.readInt() != 0,
        userDescription = parcel.readString(),
        userDisplayImage = parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(reelsEntity == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            reelsEntity?.writeToParcel(parcel, flags)
        }
        if(commentsEntities == null) parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            // The size goes before the items so the reader knows how many comments to read.
            parcel.writeInt(commentsEntities?.size!!)
            commentsEntities?.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeLong(userId)
        parcel.writeString(userDisplayName)
        // Booleans are stored as 1/0 ints and read back as != 0.
        parcel.writeInt(if(isUserVerified) 1 else 0)
        parcel.writeInt(if(isProfileUser) 1 else 0)
        parcel.writeInt(if(isCurrentUser) 1 else 0)
        parcel.writeInt(if(isFollowingThisUser) 1 else 0)
        parcel.writeString(userDescription)
        parcel.writeString(userDisplayImage)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Reels> {
            override fun createFromParcel(parcel: Parcel): Reels {
                return Reels(parcel)
            }

            override fun newArray(size: Int): Array<Reels?> {
                return arrayOfNulls(size)
            }
        }
    }
}
