/*
 * Holds a rolling list of live comments for a RecyclerView and keeps only the newest
 * MAX_TO_DISPLAY of them. addComments appends a batch to the end of the list, then cuts the list
 * back from the front when it grows past the cap. addComment routes a single comment through
 * addComments, and first swaps its author for currentUser when one was given. Binding reads
 * comments by position, shows the default picture first and then loads the author's picture
 * resource over it, so a recycled row never keeps a previous author's image.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.library.play_bot.models.PlayUserComment
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.utils.loadImageFromResourceCenterCropped

class LiveCommentsAdapter(context: Context, private val currentUser: PlayUser?, private val onClickListener: View.OnClickListener)
    : RecyclerView.Adapter<LiveCommentsAdapter.GroupMemberViewHolder>() {

    /**
     * Passes a null currentUser, so addComment leaves each comment's own author in place.
     */
    constructor(context: Context, onClickListener: View.OnClickListener) : this(context, null, onClickListener)

    private var comments = ArrayList<PlayUserComment>()
    private val trimmedComments = ArrayList<PlayUserComment>()
    private val eventTextColor = ContextCompat.getColor(context, R.color.light_grey)

    inner class GroupMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivProfilePic: ImageView = itemView.findViewById(R.id.ivProfilePic)
        var tvUserName: TextView = itemView.findViewById(R.id.tvUserName)
        var tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : GroupMemberViewHolder {
        val view : View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_live_comment_list_item, parent, false)
        // Every row's root view gets the same listener, whichever comment it shows.
        view.setOnClickListener(onClickListener)
        return GroupMemberViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupMemberViewHolder, position: Int) {
        // Binds only positions that fall inside comments and leaves any other row unchanged.
        if (position < comments.size) {
            val comment = comments[position]
            val user = comment.playUser
            val context = holder.itemView.context

            holder.ivProfilePic.setImageResource(R.drawable.default_user)
            // When profilePic is null the default picture set just above stays in place.
            user.profilePic?.let { res ->
                loadImageFromResourceCenterCropped(
                    holder.ivProfilePic,
                    res,
                    R.drawable.default_user
                )

            }

            holder.tvUserName.text = user.userName
            holder.tvMessage.text = comment.comment

        }
    }

    /**
     * Colours the text from userName.length, which is the joining space, to the end. For example,
     * "ann" and "joined" give "ann joined", and the colour covers indices 3 to 10. With
     * EXCLUSIVE_INCLUSIVE, text typed at the end also takes the colour.
     */
    fun setText(textView: TextView, userName:String, event:String, eventColor:Int) {
        val text = SpannableStringBuilder("$userName $event")
        text.setSpan(
            ForegroundColorSpan(eventColor),
            userName.length,
            text.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.text = text
    }

    override fun getItemCount(): Int {
        return  comments.size
    }

    fun addComments(c: List<PlayUserComment>?) {
        if (c == null)
            return

        // New comments go to the end, so the last entries are the newest.
        comments.addAll(c)

        // Keep only the newest MAX_TO_DISPLAY comments
        if (comments.size > MAX_TO_DISPLAY) {
            // trimmedComments is reused between calls, so it is cleared first to drop the previous trim's
            // contents.
            trimmedComments.clear()
            // Keeps indices above size - MAX_TO_DISPLAY - 1. For example, with 53 comments it
            // keeps indices 3 to 52: the newest 50 stay and the 3 oldest are dropped.
            trimmedComments.addAll(comments.filterIndexed { index: Int, playUserComment: PlayUserComment -> index > comments.size - MAX_TO_DISPLAY - 1 })
            comments.clear()
            comments.addAll(trimmedComments)
        }
    }

    /** Adds the current user's own comment, shown under the current user's name and picture. */
    fun addComment(c: PlayUserComment) {
        // Replaces the author with currentUser through copy when currentUser is set; otherwise the
        // comment is added as it is.
        addComments(listOf(currentUser?.let { c.copy(playUser = it) } ?: c))
    }

    companion object {
        /**
         * Upper bound on how many comments the list holds after each addComments call.
         */
        const val MAX_TO_DISPLAY = 50
    }
}
