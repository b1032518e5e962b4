/*
 * Shows a list of PlayUserComment values as rows with the comment text and a delete icon, while
 * the edit icon stays hidden. The whole row and its delete icon share the one click listener
 * passed in. Each bind stores the current comment in those views' tags, so the listener can read
 * from the clicked view which comment was tapped.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.library.play_bot.models.PlayUserComment
import com.tellavio.socialfake.tikjoke.R

class BotUserCommentsAdapter(private val playUserComments: List<PlayUserComment>, private val onClickListener: View.OnClickListener) :
    RecyclerView.Adapter<BotUserCommentsAdapter.UserViewHolder>() {

    /**
     * The listener is attached once, when the holder is created. The tags set in onBindViewHolder
     * are what tie a recycled holder to its current comment.
     */
    inner class UserViewHolder(itemView: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        var tvComment: TextView = itemView.findViewById(R.id.tvComment)
        var ivDelete: ImageView = itemView.findViewById(R.id.ivDelete)
        var ivEdit: ImageView = itemView.findViewById(R.id.ivEdit)

        init {
            ivDelete.setOnClickListener(onClickListener)
            ivEdit.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_bot_comment_list_item, parent, false)
        view.setOnClickListener(onClickListener)
        return UserViewHolder(view, onClickListener)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // A position past the end of the list binds nothing, so the row keeps whatever it showed
        // before.
        if (position < playUserComments.size) {
            val playUserComment = playUserComments[position]
            holder.tvComment.text = playUserComment.comment

            // The tags are reset on every bind, because a recycled holder would otherwise still
            // point at the comment it showed last.
            holder.itemView.tag = playUserComment
            holder.ivDelete.tag = playUserComment
            holder.ivEdit.tag = playUserComment
        }
    }

    override fun getItemCount(): Int {
        return playUserComments.size
    }
}
