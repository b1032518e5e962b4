/*
 * Shows PlayUser profiles as rows with a picture, a user name and follower and following counts.
 * Clicks work as in the comment adapter: the row and its delete icon share one listener, and the
 * bound PlayUser is kept in the views' tags. The picture comes from the first available source, in
 * order: a stored file path loaded through ImageHelper, then a drawable resource id, then
 * default_user.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.utils.ImageHelper
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat
import com.tellavio.socialfake.tikjoke.utils.loadImageFromResource

class BotUserListAdapter(
    private val playUsers: List<PlayUser>,
    private val onClickListener: View.OnClickListener
) :
    RecyclerView.Adapter<BotUserListAdapter.UserViewHolder>() {

    /**
     * The listener is attached once, when the holder is created. Which user a click refers to
     * comes only from the tags written at bind time.
     */
    inner class UserViewHolder(itemView: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        var ivProfileImage: ImageView = itemView.findViewById(R.id.ivProfileImage)
        var tvUserName: TextView = itemView.findViewById(R.id.tvUserName)
        var tvFollowers: TextView = itemView.findViewById(R.id.tvFollowers)
        var tvFollowing: TextView = itemView.findViewById(R.id.tvFollowing)
        var ivDelete: ImageView = itemView.findViewById(R.id.ivDelete)
        var ivEdit: ImageView = itemView.findViewById(R.id.ivEdit)

        init {
            ivDelete.setOnClickListener(onClickListener)
            ivEdit.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_user_list_item, parent, false)
        view.setOnClickListener(onClickListener)
        return UserViewHolder(view, onClickListener)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // A position past the end of the list binds nothing, so the row keeps its previous
        // content.
        if (position < playUsers.size) {
            val playUser = playUsers[position]
            val context = holder.itemView.context

            // The image is reset to default_user first, so a recycled row does not show the
            // previous user's picture while a file image is still loading.
            holder.ivProfileImage.setImageResource(R.drawable.default_user)
            val drawableRes = playUser.profilePic
            val profilePicPath = playUser.profilePicPath
            // TextUtils.isEmpty is true for both null and "", so the file path wins only when it
            // has text. For example, a user with both a path and a resource id gets the file, and
            // the resource id is used only when the path is null or empty.
            if (!TextUtils.isEmpty(profilePicPath)) {
                // default_user is passed as the fallback image, which is used if the file cannot
                // be shown.
                ImageHelper.setImageToImageViewScaled(
                    context,
                    profilePicPath,
                    null,
                    MediaData.ImageType.BOT_PROFILE,
                    R.drawable.default_user,
                    holder.ivProfileImage,
                    isOverWriteIfScaled = true,
                )
            } else if (drawableRes != null) {
                holder.ivProfileImage.loadImageFromResource(drawableRes)
            } else {
                holder.ivProfileImage.loadImageFromResource(R.drawable.default_user)
            }


            holder.tvUserName.text = playUser.userName
            // Both counts go through formatNumberAsReadableFormat instead of being shown as raw
            // numbers.
            holder.tvFollowers.text = formatNumberAsReadableFormat(playUser.followers)
            holder.tvFollowing.text = formatNumberAsReadableFormat(playUser.following)

            // The tags are rewritten on each bind so that the listener always receives the user
            // the recycled row is currently showing.
            holder.itemView.tag = playUser
            holder.ivDelete.tag = playUser
            holder.ivEdit.tag = playUser
        }
    }

    override fun getItemCount(): Int {
        return playUsers.size
    }
}
