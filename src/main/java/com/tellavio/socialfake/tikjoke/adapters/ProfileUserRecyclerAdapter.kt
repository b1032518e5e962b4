/*
 * Shows a list of profile accounts followed by a single trailing add-account row. addUsers
 * replaces the list and appends a blank UserEntity that only stands for that row, and
 * onBindViewHolder treats the last position as the add-account row whatever that entry holds.
 * Every row view shares the click listener passed in. Each bound row carries its UserEntity as the
 * view tag, or null for the add-account row, so the listener can tell them apart.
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

class ProfileUserRecyclerAdapter(private val onClickListener: View.OnClickListener) :
    RecyclerView.Adapter<ProfileUserRecyclerAdapter.GroupMemberViewHolder>() {
    /**
     * Empty until addUsers runs, so no rows show, not even the add-account row; afterwards it
     * holds the users plus one trailing placeholder.
     */
    private val profileUsers: MutableList<UserEntity> = ArrayList()

    inner class GroupMemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivProfileImage: ImageView = itemView.findViewById(R.id.ivProfileImage)
        var tvUserName: TextView = itemView.findViewById(R.id.tvUserName)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var ivCheck: ImageView = itemView.findViewById(R.id.ivCheck)

    }

    override fun onBindViewHolder(holder: GroupMemberViewHolder, position: Int) {
        // The last item is the "add account" entry
        val maxUsers: Int = profileUsers.size - 1
        // With three users the list holds four entries and maxUsers is 3, so positions 0 to 2 bind
        // users and position 3 binds the add-account row.
        if (position < maxUsers) {
            val user = profileUsers[position]
            val ctx = holder.itemView.context
            val profilePic = user.profilePic
            if (!TextUtils.isEmpty(profilePic)) {
                ImageHelper.setImageToImageViewScaled(
                    ctx, profilePic, null,
                    MediaData.ImageType.PROFILE, R.drawable.default_user, holder.ivProfileImage, true
                )
            } else {
                holder.ivProfileImage.setImageResource(R.drawable.default_user)
            }
            // Made visible again because a recycled view may come from the add-account row, which
            // hides tvName.
            holder.tvName.visibility = View.VISIBLE
            holder.tvUserName.text = user.userName
            holder.tvName.text = user.firstName
            holder.ivCheck.visibility = if (user.isCurrentUser) View.VISIBLE else View.GONE
            holder.itemView.tag = user
        } else {
            val ctx = holder.itemView.context
            holder.ivCheck.visibility = View.GONE
            holder.ivProfileImage.setImageResource(R.drawable.ic_add_24)
            holder.tvUserName.text = ctx.getString(R.string.add_account)
            holder.tvName.visibility = View.GONE
            // A null tag is how the shared click listener recognises the add-account row.
            holder.itemView.tag = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupMemberViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_profile_user_list_item, parent, false)
        // The listener is attached once per created view, and the tag set at bind time tells it
        // which entry was tapped.
        view.setOnClickListener(onClickListener)
        return GroupMemberViewHolder(view)
    }

    override fun getItemCount(): Int {
        return profileUsers.size
    }

    fun addUsers(users: List<UserEntity>?) {
        // A null list leaves the current entries unchanged, placeholder included.
        if (users == null) return
        profileUsers.clear()
        profileUsers.addAll(users)
        // The blank entity is never read by onBindViewHolder; it only makes the item count one
        // more than the user count, so an empty list still gives one add-account row.
        profileUsers.add(UserEntity())
    }
}
