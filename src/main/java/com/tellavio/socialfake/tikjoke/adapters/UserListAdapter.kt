/*
 * Lists users mixed with section header rows, all taken from one fixed list given at construction.
 * getItemViewType renders an entry with a negative userId as a header (type 1) and any other entry
 * as a user card (type 2), and onCreateViewHolder inflates the matching layout. On user cards the
 * row, the edit icon and the delete icon share one click listener. Each of these views carries the
 * UserEntity as its tag, so the listener finds the user whichever one was tapped. Header rows get
 * no click listener.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.ImageHelper
import com.tellavio.socialfake.tikjoke.utils.ViewUtils
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat

class UserListAdapter(
    private val userEntities: List<UserEntity>,
    private val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<UserListAdapter.BaseViewHolder>() {

    /**
     * Shared base so the adapter can hand back either holder type; it holds no views of its own.
     */
    open inner class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
    inner class UserViewHolder(view: View, onClickListener: View.OnClickListener) : BaseViewHolder(view) {
        var ivProfileImage: ImageView = itemView.findViewById(R.id.ivProfileImage)
        var tvUserName: TextView = itemView.findViewById(R.id.tvUserName)
        var tvFollowers: TextView = itemView.findViewById(R.id.tvFollowers)
        var tvFollowing: TextView = itemView.findViewById(R.id.tvFollowing)
        var tvLikes: TextView = itemView.findViewById(R.id.tvLikes)
        var ivDelete: ImageView = itemView.findViewById(R.id.ivDelete)
        var ivEdit: ImageView = itemView.findViewById(R.id.ivEdit)

        /**
         * The icons are wired once when the holder is created, and the user they act on comes from
         * the tags set in onBindViewHolder.
         */
        init {
            ivDelete.setOnClickListener(onClickListener)
            ivEdit.setOnClickListener(onClickListener)
        }
    }

    open inner class SeparatorViewHolder(view: View) : BaseViewHolder(view) {
        var tvSeparatorText: TextView = itemView.findViewById(R.id.tvSeparatorText)

    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // getItemCount returns userEntities.size, so this check passes for every position
        // RecyclerView binds.
        if (position < userEntities.size) {
            val user = userEntities[position]
            val ctx = holder.itemView.context

            when (holder) {
                is UserViewHolder -> {
                    // Resets the picture to the default before any load, so a recycled card does
                    // not keep the previous user's picture.
                    holder.ivProfileImage.setImageResource(R.drawable.default_user)

                    val profilePic = user.profilePic
                    if (!TextUtils.isEmpty(profilePic)) {
                        ImageHelper.setImageToImageViewScaled(
                            ctx, profilePic, null,
                            MediaData.ImageType.PROFILE,
                            R.drawable.default_user,
                            holder.ivProfileImage, true
                        )
                    } else {
                        holder.ivProfileImage.setImageResource(R.drawable.default_user)
                    }

                    ViewUtils.showVerifiedIcon(ctx, user.isVerified, holder.tvUserName)
                    holder.tvUserName.text = user.firstName
                    // Each count is formatted by formatNumberAsReadableFormat and shown above its
                    // label, on a line of its own.
                    holder.tvFollowers.text = "${formatNumberAsReadableFormat(user.followers)}\n${ctx.getString(R.string.followers)}"
                    holder.tvFollowing.text = "${formatNumberAsReadableFormat(user.following)}\n${ctx.getString(R.string.following)}"
                    holder.tvLikes.text = "${formatNumberAsReadableFormat(user.likes)}\n${ctx.getString(R.string.likes)}"

                    // Only the current user's card hides the delete icon, and every other card
                    // sets it visible again, so a recycled card does not stay hidden.
                    holder.ivDelete.visibility = if (user.isCurrentUser) View.GONE else View.VISIBLE
                    // All three views get the same user, so the shared listener can read the tag
                    // whether the row, the edit icon or the delete icon was clicked.
                    holder.itemView.tag = user
                    holder.ivDelete.tag = user
                    holder.ivEdit.tag = user
                }
                is SeparatorViewHolder -> {
                    // Separator rows use negative user ids: -1 marks the users section
                    holder.tvSeparatorText.text = if (user.userId == -1L) ctx.getString(R.string.users) else ctx.getString(R.string.contacts)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Type 1 comes from getItemViewType for negative ids; only user cards get the row click
        // listener.
        return if (viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_user_list_separator, parent, false)

            SeparatorViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_user_list_item, parent, false)
            view.setOnClickListener(onClickListener)
            UserViewHolder(view, onClickListener)
        }
    }

    /**
     * For example, userId -1 gives type 1 with the users heading, -2 gives type 1 with the
     * contacts heading, and 0 or 5 gives type 2, a user card.
     */
    override fun getItemViewType(position: Int) = if (userEntities[position].userId < 0) 1 else 2

    override fun getItemCount(): Int {
        return userEntities.size
    }
}
