/*
 * Turns two kinds of source comments into the flat Comment row model and shows them with a like
 * toggle per row. getComment converts each source: PlayUserComment uses a picture resource id, and
 * ReelComment uses a picture string plus its stored liked state. addComments appends converted
 * play comments to the end, and the ReelComment methods insert at the front. Binding tags both the
 * row and its like button with the Comment, so the shared click listener can find the item that
 * was tapped.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.library.play_bot.models.PlayUserComment
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.model.ReelComment
import com.tellavio.socialfake.tikjoke.utils.ViewUtils
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat
import com.tellavio.socialfake.tikjoke.utils.loadImageFromResourceCenterCropped

class PostCommentRecyclerAdapter (private val onClickListener: View.OnClickListener)
    : RecyclerView.Adapter<PostCommentRecyclerAdapter.PostCommentViewHolder>() {
      /**
       * Mutable row model; the converters fill either profilePic or profilePicRes, never both.
       */
      class Comment {
        var userId: Long? = null
        var reelId: Long? = null
        var userName: String? = null
        var profilePicRes: Int? = null
        var profilePic: String? = null
        var comment: String? = null
        var likes: Long? = null
        var youLiked = false
    }

    inner class PostCommentViewHolder(itemView: View, onClickListener: View.OnClickListener)
        : RecyclerView.ViewHolder(itemView) {
        var ivProfileImage: ImageView = itemView.findViewById(R.id.ivProfileImage)
        var tvUserName: TextView = itemView.findViewById(R.id.tvUserName)
        var tvComment: TextView = itemView.findViewById(R.id.tvComment)
        var ctvLiked: CheckedTextView = itemView.findViewById(R.id.ctvLiked)

        init {
            // Attached once per holder. The Comment the listener acts on comes from the tag that
            // onBindViewHolder sets on ctvLiked.
            ctvLiked.setOnClickListener(onClickListener)
        }
    }

    private val postComments = ArrayList<Comment>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostCommentViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_post_comment_list_item, parent, false)
        return PostCommentViewHolder(view, onClickListener)
    }

    override fun onBindViewHolder(holder: PostCommentViewHolder, position: Int) {
        val comment = this.postComments[position]
        val profilePic = comment.profilePic
        val profilePicRes = comment.profilePicRes
        val ctx = holder.itemView.context
        // Reset first so a recycled holder does not show the previous row's picture.
        holder.ivProfileImage.setImageResource(R.drawable.default_user)

        // A picture string takes precedence over a resource id; when both are null the default
        // picture remains.
        if (profilePic != null) {
            ViewUtils.setImageToImageView(
                ctx,
                holder.ivProfileImage,
                MediaData.ImageType.PROFILE,
                profilePic
            )
        } else if (profilePicRes != null) {
            loadImageFromResourceCenterCropped(
                holder.ivProfileImage,
                profilePicRes,
                R.drawable.default_user
            )
        }

        holder.tvUserName.text = comment.userName
        holder.tvComment.text = comment.comment
        // A null likes count clears the text; both converters always set a count.
        holder.ctvLiked.text = comment.likes?.let { formatNumberAsReadableFormat(it) }
        holder.ctvLiked.isChecked = comment.youLiked
        // Both tags point at the same Comment object, so a change the listener makes to it, such
        // as youLiked, shows up on the next bind.
        holder.itemView.tag = comment
        holder.ctvLiked.tag = comment
    }

    override fun getItemCount(): Int {
        return this.postComments.size
    }

    fun addComments(comments: List<PlayUserComment>?) {
        if (comments == null)
            return

        for (comment in comments) {
            // Appended in the given order, after any existing comments.
            postComments.add(getComment(comment))
        }
    }

    fun addUserComments(comments: List<ReelComment>) {
        for (comment in comments) {
            // Each comment goes to index 0, so the input order is reversed. For example, adding
            // [a, b] gives [b, a, ...].
            postComments.add(0, getComment(comment))
        }
    }
    fun addUserComment(reelComment: ReelComment) {
            // A single user comment appears at the top of the list.
            postComments.add(0, getComment(reelComment))
    }

    companion object {
        fun getComment(comment: PlayUserComment) : Comment {
            val postComment = Comment()
            // userId and reelId are set to -1 rather than left null.
            postComment.userId = -1
            postComment.reelId = -1
            postComment.userName = comment.playUser.userName
            postComment.profilePicRes = comment.playUser.profilePic
            postComment.comment = comment.comment
            // A random count from 0 to 100 inclusive, drawn once at conversion and stored, so
            // rebinding shows the same number.
            postComment.likes = (0..100).random().toLong()

            return postComment
        }

        fun getComment(userComment: ReelComment) : Comment {
            val postComment = Comment()
            postComment.userId = -1
            // When reelCommentsEntity is null, reelId and comment become null and youLiked falls
            // back to false.
            postComment.reelId = userComment.reelCommentsEntity?.refReelId
            postComment.userName = userComment.userName
            postComment.profilePic = userComment.profilePic
            postComment.comment = userComment.reelCommentsEntity?.comment
            postComment.likes = (0..100).random().toLong()
            postComment.youLiked = userComment.reelCommentsEntity?.youLiked ?: false

            return postComment
        }
    }
}
