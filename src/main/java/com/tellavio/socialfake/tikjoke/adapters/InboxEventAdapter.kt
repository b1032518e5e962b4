/*
 * Shows inbox activity rows, one per PlayUserEvent, with the latest events at the front, capped at
 * MAX_EVENTS_TO_DISPLAY by addEvents. A LIKED event shows a randomly chosen reel from those given
 * to addUserPosts in place of the follow button, with the liked-post string. Every other event,
 * and LIKED when no reels are held, shows the follow button and the started-following string.
 * setText joins the user name, that string and the event time into one styled line. One listener
 * is set on the row and the follow button, and the user is left in their tags.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.library.play_bot.models.PlayUserEvent
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity
import com.tellavio.socialfake.tikjoke.utils.Utility
import com.tellavio.socialfake.tikjoke.utils.ViewUtils
import com.tellavio.socialfake.tikjoke.utils.loadImageFromResourceCenterCropped

class InboxEventAdapter(
    userEvents: MutableList<PlayUserEvent>,
    context: Context,
    private val onClickListener: View.OnClickListener
) :
    RecyclerView.Adapter<InboxEventAdapter.InboxEventViewHolder>() {
    /**
     * This is the constructor's list itself, not a copy, so the caller and this adapter see the
     * same entries.
     */
    private val userEvents: MutableList<PlayUserEvent>
    private val eventTextColor: Int
    private val trimmedEvents = mutableListOf<PlayUserEvent>()
    /**
     * Filled only by addUserPosts; while it is empty, LIKED events fall back to the follow-button
     * layout.
     */
    private val reels = mutableListOf<ReelsEntity>()

    companion object {
        const val MAX_EVENTS_TO_DISPLAY = 100
    }

    init {
        // Resolved once from the constructor context and used for the message part of every row.
        eventTextColor = ContextCompat.getColor(context, R.color.grey)
        this.userEvents = userEvents
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InboxEventViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_inbox_event_list_item, parent,
            false
        )
        view.setOnClickListener(onClickListener)
        return InboxEventViewHolder(view, onClickListener)
    }

    override fun onBindViewHolder(holder: InboxEventViewHolder, position: Int) {
        if (position < userEvents.size) {
            val event = userEvents[position]
            val user = event.user
            val context = holder.itemView.context
            var url: String?
            holder.ivProfileImage.setImageResource(R.drawable.default_user)
            // When profilePic is null, the default picture set just above stays, so a recycled row
            // does not keep the previous user's photo.
            val profilePic = user.profilePic
            val sb = StringBuilder()
            // Each branch sets the visibility of both tvFollow and ivMedia, since a recycled
            // holder may last have shown the other kind of event.
            val text = if (event.event == PlayUserEvent.Event.LIKED && reels.isNotEmpty()) {
                holder.tvFollow.visibility = View.INVISIBLE
                holder.ivMedia.visibility = View.VISIBLE
                // A new random reel is picked on every bind, so the same row can show a different
                // reel after scrolling back; with 3 reels the index is 0, 1 or 2.
                val index = (0..reels.lastIndex).random()
                val reelEntity = reels[index]
                var type: MediaData.ImageType
                // IMAGE reels load reelUrl, all others their reelThumbUrl; when that url is null,
                // ivMedia is not loaded on this bind.
                url = if (reelEntity.reelType == ReelsEntity.ReelType.IMAGE) {
                    type = MediaData.ImageType.REEL_VIDEO
                    reelEntity.reelUrl
                } else {
                    type = MediaData.ImageType.VIDEO_THUMB
                    reelEntity.reelThumbUrl
                }
                url?.let {
                    ViewUtils.setImageToImageView(context, holder.ivMedia, type, it)
                }
                context.getString(R.string.liked_your_post)
            } else {
                holder.tvFollow.visibility = View.VISIBLE
                updateFollowUI(context, user.areYouFollowing, holder.tvFollow)
                holder.ivMedia.visibility = View.GONE
                context.getString(R.string.started_following_you)
            }

            // The line is the chosen string, a space, then the time string from
            // Utility.getTimeString(event.time).
            sb.append(text).append(" ").append(Utility.getTimeString(event.time))
            profilePic?.let {
                loadImageFromResourceCenterCropped(
                    holder.ivProfileImage,
                    it,
                    R.drawable.default_user
                )
            }
            // A null userName becomes empty, so the line then begins with the space before the
            // message.
            setText(
                holder.tvUserName, user.userName ?: "", sb.toString(),
                eventTextColor
            )
            holder.tvFollow.tag = user
            holder.tvFollow.setTag(R.id.position, position)
            holder.itemView.tag = user
        }
    }

    private fun updateFollowUI(context: Context, isFollowing: Boolean, tvFollow: TextView) {

        if (isFollowing) {
            tvFollow.text = context.getString(R.string.message)

            tvFollow.setTextColor(
                ContextCompat.getColor(
                    context.applicationContext,
                    R.color.black
                )
            )
            tvFollow.setBackgroundResource(R.drawable.shape_rounded_rect_light_grey_border)
        } else {
            tvFollow.text = context.getString(R.string.follow)

            tvFollow.setTextColor(
                ContextCompat.getColor(
                    context.applicationContext,
                    R.color.white
                )
            )
            tvFollow.setBackgroundResource(R.drawable.shape_rounded_rect_tiktok_red_fill)

        }
    }

    inner class InboxEventViewHolder(itemView: View, clickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        var ivProfileImage: ImageView
        var tvUserName: TextView
        var tvEvent: TextView
        var tvFollow: TextView
        var ivMedia: ImageView

        init {
            ivProfileImage = itemView.findViewById(R.id.ivProfileImage)
            tvUserName = itemView.findViewById(R.id.tvUserName)
            tvEvent = itemView.findViewById(R.id.tvEvent)
            tvFollow = itemView.findViewById(R.id.tvFollow)
            ivMedia = itemView.findViewById(R.id.ivMedia)
            tvFollow.setOnClickListener(clickListener)
        }
    }

    /**
     * Builds "userName event" with the name in bold and the rest, including the joining space, in
     * eventColor. For name "ann", bold covers 0..3 and the colour runs from 3 to the end.
     * SPAN_EXCLUSIVE_INCLUSIVE only matters for text inserted later at a span edge.
     */
    fun setText(textView: TextView, userName: String, event: String, eventColor: Int) {
        val text = SpannableStringBuilder(userName + " " + event)
        val spanForeColor = ForegroundColorSpan(eventColor)
        text.setSpan(
            spanForeColor,
            userName.length,
            text.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        text.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            userName.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        textView.text = text
    }

    override fun getItemCount(): Int {
        return userEvents.size
    }

    /**
     * New events go to the front in their given order; null is ignored. Above
     * MAX_EVENTS_TO_DISPLAY only the first MAX_EVENTS_TO_DISPLAY are kept. E.g. 95 held plus 10
     * new is 105, trimmed to 100.
     */
    fun addEvents(events: List<PlayUserEvent>?) {
        if (events == null) return
        // Inserting at index 0 keeps the new batch in its own order, ahead of all held events.
        userEvents.addAll(0, events)

        if (userEvents.size > MAX_EVENTS_TO_DISPLAY) {
            // trimmedEvents holds the kept events while userEvents is cleared and refilled in place, so
            // the shared list object stays the same.
            trimmedEvents.clear()
            // Indexes below MAX_EVENTS_TO_DISPLAY are the most recently added, so the oldest
            // events are the ones dropped.
            trimmedEvents.addAll(userEvents.filterIndexed { index, _ ->
                index < MAX_EVENTS_TO_DISPLAY
            })
            userEvents.clear()
            userEvents.addAll(trimmedEvents)
        }
    }

    /**
     * Reels are only appended, never removed or capped. No notify call is made here, so rows
     * already bound keep their media until they are rebound.
     */
    fun addUserPosts(r: List<ReelsEntity>?) {
        if (r == null) return
        reels.addAll(r)
    }
}
