/*
 * Shows inbox conversations for a RecyclerView, newest first, capped at MAX_EVENTS_TO_DISPLAY.
 * addMessages puts each batch at the front of playChats and then cuts the oldest entries off the
 * end. Each row shows the sender, the first message of the conversation, and bold text while the
 * conversation is unread. Binding tags the row with its PlayChatMessage and its position, so the
 * single click listener can tell which conversation was tapped.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.library.play_bot.models.PlayChatMessage
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.utils.loadImageFromResourceCenterCropped

class PrivateMessagesAdapter(context: Context, private val onClickListener: View.OnClickListener)
    : RecyclerView.Adapter<PrivateMessagesAdapter.PrivateMessagesViewHolder>() {

    private val playChats = ArrayList<PlayChatMessage>()
    private val trimmedChats = ArrayList<PlayChatMessage>()

    inner class PrivateMessagesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivProfileImage: ImageView = itemView.findViewById(R.id.ivProfileImage)
        var tvUserName: TextView = itemView.findViewById(R.id.tvUserName)
        var tvEvent: TextView = itemView.findViewById(R.id.tvEvent)
        var tvFollow: TextView = itemView.findViewById(R.id.tvFollow)

        init {
            // The inbox layout also has a follow control; this adapter always shows the event text
            // and hides the follow control.
            tvEvent.visibility = View.VISIBLE
            tvFollow.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : PrivateMessagesViewHolder {
        val view : View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_inbox_event_list_item, parent, false)
        view.setOnClickListener(onClickListener)
        return PrivateMessagesViewHolder(view)
    }

    override fun onBindViewHolder(holder: PrivateMessagesViewHolder, position: Int) {
        if (position < playChats.size) {
            val playChatMsg = playChats[position]
            val user = playChatMsg.playUser
            val chatList = playChatMsg.playMessages
            val context = holder.itemView.context

            holder.ivProfileImage.setImageResource(R.drawable.default_user)
            user.profilePic?.let { res ->
                loadImageFromResourceCenterCropped(
                    holder.ivProfileImage,
                    res,
                    R.drawable.default_user
                )
            }

            holder.tvUserName.text = user.userName
            // Shows the message at index 0 of playMessages, or blank text when the list is empty.
            holder.tvEvent.text = if (chatList.isEmpty()) "" else chatList[0].message

            // Both branches set a typeface so that a recycled row drawn bold for an unread chat
            // does not stay bold.
            if (playChatMsg.isRead) {
                holder.tvUserName.setTypeface(null, Typeface.NORMAL);
                holder.tvEvent.setTypeface(null, Typeface.NORMAL);
            }
            else {
                holder.tvUserName.setTypeface(null, Typeface.BOLD);
                holder.tvEvent.setTypeface(null, Typeface.BOLD);
            }

            holder.itemView.tag = playChatMsg
            // Stored under the R.id.position key, separate from the plain tag that holds the chat.
            holder.itemView.setTag(R.id.position, position)
        }
    }

    /**
     * Makes the name bold and colours the space plus the event. For example, "bob" and "liked"
     * give bold over indices 0 to 3 and colour over 3 to 9.
     */
    fun setText(textView: TextView, userName:String, event:String, eventColor:Int) {
        val text = SpannableStringBuilder("$userName $event")
        text.setSpan(
            ForegroundColorSpan(eventColor),
            userName.length,
            text.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        text.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            userName.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.text = text
    }

    override fun getItemCount(): Int {
        return  playChats.size
    }

    fun addMessages(messages: List<PlayChatMessage>?) {
        if (messages == null)
            return

        // The batch is inserted at index 0 in its own order. For example, [x, y] added to [a]
        // gives [x, y, a].
        playChats.addAll(0, messages)

        // New messages are at the front; drop the oldest ones past the limit
        if (playChats.size > MAX_EVENTS_TO_DISPLAY) {
            // trimmedChats is reused between trims, so it is cleared first.
            trimmedChats.clear()
            // Keeps indices below the cap. With 103 chats, indices 0 to 99 stay and the 3 oldest
            // at the end are dropped.
            trimmedChats.addAll(playChats.filterIndexed { index: Int, _: PlayChatMessage -> index < MAX_EVENTS_TO_DISPLAY })
            playChats.clear()
            playChats.addAll(trimmedChats)
        }
    }

    companion object {
        /**
         * Upper bound on the number of conversations kept after each addMessages call.
         */
        const val MAX_EVENTS_TO_DISPLAY = 100
    }
}
