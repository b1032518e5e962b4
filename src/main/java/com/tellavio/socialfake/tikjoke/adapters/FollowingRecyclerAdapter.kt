/*
 * Shows a list of PlayUser rows with profile picture, user name, name and an optional follow
 * button, fed by addUsers, which puts each new batch at the top. onCreateViewHolder inflates the
 * inbox row layout and wires the one shared click listener to both the row and its follow button.
 * onBindViewHolder fills the row and stores the user in view tags, so that listener can tell which
 * user was tapped. The follow button's label and colours come from updateFollowUI, based on
 * whether the user is already followed.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.utils.loadImageFromResourceCenterCropped

/**
 * When showFollowButton is false, the follow button is gone on every row; when true, it is shown
 * on every row.
 */
class FollowingRecyclerAdapter(
    private val showFollowButton: Boolean,
    private val onClickListener: View.OnClickListener
) :
    RecyclerView.Adapter<FollowingRecyclerAdapter.GroupMemberViewHolder>() {

    companion object {
        const val MAX_EVENTS_TO_DISPLAY = 100
    }

    /**
     * Bound by position, so the list order is the display order, with the latest addUsers batch
     * first.
     */
    private val users = mutableListOf<PlayUser>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupMemberViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_inbox_event_list_item, parent,
            false
        )
        view.setOnClickListener(onClickListener)
        return GroupMemberViewHolder(view, onClickListener)
    }

    override fun onBindViewHolder(holder: GroupMemberViewHolder, position: Int) {
        if (position < users.size) {
            val user = users[position]
            val context = holder.itemView.context
            holder.ivProfileImage.setImageResource(R.drawable.default_user)
            // The default picture set just above stays when profilePic is null, and it keeps a
            // recycled row from showing the previous user's photo.
            val profilePic = user.profilePic
            profilePic?.let {
                loadImageFromResourceCenterCropped(
                    holder.ivProfileImage,
                    it,
                    R.drawable.default_user
                )
            }
            holder.tvUserName.text = user.userName
            holder.tvEvent.text = user.name
            // updateFollowUI always returns true, so with showFollowButton set the button is
            // visible on every row, styled as followed or not followed.
            holder.tvFollow.visibility = if (showFollowButton) {
                if (updateFollowUI(
                        context,
                        user.areYouFollowing, holder.tvFollow
                    )
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else {
                View.GONE
            }
            // The user goes on both the button and the row, and the position goes on the button,
            // so the shared listener can act on the right user whichever view was tapped.
            holder.tvFollow.tag = user
            holder.tvFollow.setTag(R.id.position, position)
            holder.itemView.tag = user
        }
    }

    /**
     * A followed user gets the message string in black on a light grey bordered shape; any other
     * user gets the follow string in white on a red fill.
     */
    private fun updateFollowUI(context: Context, isFollowing: Boolean, tvFollow: TextView): Boolean {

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

        //Return true if a UI element is updated boolean
        return true
    }

    override fun getItemCount(): Int {
        return users.size
    }

    inner class GroupMemberViewHolder(itemView: View, clickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        var ivProfileImage: ImageView
        var tvUserName: TextView
        var tvEvent: TextView
        var tvFollow: TextView

        init {
            ivProfileImage = itemView.findViewById(R.id.ivProfileImage)
            tvUserName = itemView.findViewById(R.id.tvUserName)
            tvEvent = itemView.findViewById(R.id.tvEvent)
            tvFollow = itemView.findViewById(R.id.tvFollow)
            // Bold is set once per holder, not on each bind, since it is the same for every row.
            tvUserName.setTypeface(null, Typeface.BOLD)
            tvEvent.visibility = View.VISIBLE
            tvFollow.setOnClickListener(clickListener)
        }
    }

    /**
     * A null batch is ignored; adding [a, b] to held [c] gives [a, b, c]. No notify call is made
     * here, so the RecyclerView shows the new rows only after the adapter is notified.
     */
    fun addUsers(u: List<PlayUser>?) {
        if (u == null) return
        users.addAll(0, u)
    }
}
