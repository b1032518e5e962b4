/*
 * Binds a list of UserLive records to RecyclerView rows and passes taps on a row to an optional
 * listener. Each row shows a profile picture, the first name, the watching and like counts, and a
 * live icon. onCreateViewHolder inflates a row and gives the holder the listener. onBindViewHolder
 * fills the row from liveItems by position. The holder reports taps on the whole row or on its
 * tvLive view, together with its layout position and the item there, or null when that position is
 * outside the list.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.model.UserLive
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat
import com.tellavio.socialfake.tikjoke.utils.ImageHelper
import com.tellavio.socialfake.tikjoke.utils.ViewUtils

/**
 * liveItems is the caller's list, not a copy, so the caller's edits change what getItemCount and
 * binding see.
 */
class UserLiveListAdapter(private val liveItems: MutableList<UserLive>, private val userLiveClickListener: UserLiveClickListener?) : RecyclerView.Adapter<UserLiveListAdapter.UserViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_user_live_list_item, parent, false)
        return UserViewHolder(itemView, userLiveClickListener)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // A position at or past the end of the list leaves the row as it was last bound.
        if (position < liveItems.size) {
            val userLive = liveItems[position]
            val user = userLive.userEntity
            val context = holder.itemView.context

            // The default picture is set first, so a recycled row drops the previous user's image
            // before the new one is requested.
            holder.ivProfileImage.setImageResource(R.drawable.default_user)
            // A null user makes profilePic null, and TextUtils.isEmpty treats null as empty, so
            // this case takes the default-picture branch.
            if (!TextUtils.isEmpty(user?.profilePic)) {
                ImageHelper.setImageToImageViewScaled(context, user?.profilePic, null, MediaData.ImageType.PROFILE, R.drawable.default_user, holder.ivProfileImage, true)
            } else {
                holder.ivProfileImage.setImageResource(R.drawable.default_user)
            }
            // A null user counts as not verified.
            ViewUtils.showVerifiedIcon(context, user?.isVerified ?: false, holder.tvUserName)
            holder.tvUserName.text = user?.firstName
            // The count and its label go on two lines, the formatted number first and the watching
            // label below it.
            holder.tvWatching.text = "${formatNumberAsReadableFormat(userLive.liveWatchingCount)}\n${context.getString(R.string.watching)}"
            holder.tvLikes.text = "${formatNumberAsReadableFormat(userLive.liveLikesCount)}\n${context.getString(R.string.likes)}"
            // The live icon is tinted red when live is enabled and grey otherwise.
            if (userLive.isLiveEnabled) {
                ViewUtils.setTintToImageVector(holder.ivLive, ContextCompat.getColor(context, R.color.tiktok_red))
            } else {
                ViewUtils.setTintToImageVector(holder.ivLive, ContextCompat.getColor(context, R.color.grey))
            }
        }
    }

    override fun getItemCount(): Int = liveItems.size

    /**
     * Returns null for any out-of-range index, including the -1 that layoutPosition reports when
     * the holder has no position.
     */
    private fun getItem(pos: Int): UserLive? {
        return if (pos in 0 until liveItems.size) liveItems[pos] else null
    }

    /**
     * An inner class, so onClick can call the adapter's getItem.
     */
    inner class UserViewHolder(itemView: View, private val userLiveClickListener: UserLiveClickListener?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var ivProfileImage: ImageView = itemView.findViewById(R.id.ivProfileImage)
        var tvUserName: TextView = itemView.findViewById(R.id.tvUserName)
        var tvWatching: TextView = itemView.findViewById(R.id.tvWatching)
        var ivLive: ImageView = itemView.findViewById(R.id.ivLive)
        var tvLikes: TextView = itemView.findViewById(R.id.tvLikes)

        init {
            // The row and its tvLive child share one handler, so the listener must tell them apart
            // by the view argument.
            itemView.setOnClickListener(this)
            itemView.findViewById<View>(R.id.tvLive).setOnClickListener(this)
        }

        override fun onClick(v: View) {
            userLiveClickListener?.onClick(v, layoutPosition, getItem(layoutPosition))
        }
    }

    /**
     * In onClick, position is the holder's layout position and userLive is null when that position
     * lies outside the list.
     */
    interface UserLiveClickListener {
        fun onClick(view: View?, position: Int, userLive: UserLive?)
        fun onLongClick(view: View?, position: Int, userLive: UserLive?): Boolean
    }
}
