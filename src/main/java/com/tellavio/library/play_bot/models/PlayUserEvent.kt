/*
 * Pairs a bot user with a time and gives each instance a weighted random event kind. Event keeps
 * the weights and their sum, and getRandomEvent walks the cumulative bounds to pick one. Only the
 * user and the time go into a parcel, so a rebuilt event draws a new event and resets media.
 */
package com.tellavio.library.play_bot.models

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class PlayUserEvent(val user: PlayUser, val time: Date) : Parcelable {

    /**
     * The weights sum to 100, so each weight is that event's chance in percent.
     */
    enum class Event(val weight: Int) {
        FOLLOWED(60),
        UNFOLLOWED(10),
        LIKED(15),
        SHARED(5),
        COMMENTED(5),
        TAGGED(3),
        MENTIONED(2);

        companion object {
            /**
             * Summed once in the companion's init, before any draw.
             */
            private var total: Int = 0

            init {
                values().forEach {
                    total += it.weight
                }
            }

            // Picks an event with probability proportional to its weight
            fun getRandomEvent(): Event {
                // The range excludes total, giving 100 possible draws. The cumulative bounds are
                // 60, 70, 85, 90, 95, 98 and 100, so a draw of 72 returns LIKED.
                val draw = (0 until total).random()
                if (draw < FOLLOWED.weight)
                    return FOLLOWED

                if (draw < (FOLLOWED.weight + UNFOLLOWED.weight))
                    return UNFOLLOWED

                if (draw < (FOLLOWED.weight + UNFOLLOWED.weight + LIKED.weight))
                    return LIKED

                if (draw < (FOLLOWED.weight + UNFOLLOWED.weight + LIKED.weight + SHARED.weight))
                    return SHARED

                if (draw < (FOLLOWED.weight + UNFOLLOWED.weight + LIKED.weight + SHARED.weight + COMMENTED.weight))
                    return COMMENTED

                if (draw < (FOLLOWED.weight + UNFOLLOWED.weight + LIKED.weight + SHARED.weight + COMMENTED.weight + TAGGED.weight))
                    return TAGGED

                if (draw < (FOLLOWED.weight + UNFOLLOWED.weight + LIKED.weight + SHARED.weight + COMMENTED.weight + TAGGED.weight + MENTIONED.weight))
                    return MENTIONED

                // Not reached, since every draw is below total.
                return FOLLOWED
            }
        }
    }

    /**
     * Drawn on every construction, including createFromParcel, so the event is not kept when the
     * object is parceled.
     */
    val event: Event = Event.getRandomEvent()
    /**
     * Not written to the parcel, so an unparceled event always has 0 here.
     */
    var media: Int? = 0

    /**
     * The user's fields come first, then the time; createFromParcel must read them in this same
     * order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        user.writeToParcel(out, flags)
        out.writeSerializable(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlayUserEvent> {
        override fun createFromParcel(parcel: Parcel): PlayUserEvent {
            return PlayUserEvent(
                PlayUser.CREATOR.createFromParcel(parcel),
                parcel.readSerializable() as Date
            )
        }

        override fun newArray(size: Int): Array<PlayUserEvent?> {
            return arrayOfNulls(size)
        }
    }
}
