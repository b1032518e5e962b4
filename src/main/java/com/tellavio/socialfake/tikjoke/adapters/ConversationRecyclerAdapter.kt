/*
 * Renders a chat thread in which each ConversationData becomes one of three row kinds chosen by
 * its message direction: an incoming bubble, an outgoing bubble or a date row. The view type is
 * the direction's enum ordinal, so getItemViewType and onCreateViewHolder must agree on that
 * mapping. Incoming avatars come from the conversation partner, given as a UserEntity or, failing
 * that, a PlayUser, while outgoing avatars come from the current user held by UserManager.
 * Messages are appended through addConversations or addConversation, and a trailing typing
 * indicator can be dropped with removeLastItemIfTyping.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.managers.UserManager
import com.tellavio.socialfake.tikjoke.model.ConversationData
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.ImageHelper
import com.tellavio.socialfake.tikjoke.utils.loadImageFromResourceCenterCropped

class ConversationRecyclerAdapter(
    val userEntity: UserEntity?,
    val playUser: PlayUser?,
    private val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<ConversationRecyclerAdapter.BaseViewHolder>() {

    /**
     * Backing list in display order; every position-based method indexes into it, and itemCount is
     * its size.
     */
    private val conversationData: MutableList<ConversationData> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // The ordinals of INCOMING and OUTGOING pick the bubble layouts; any other view type
        // returns early with a date holder, which gets no click listener.
        val view = when (viewType) {
            ConversationData.MessageDirection.INCOMING.ordinal -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_conversation_incoming, parent, false)
            }
            ConversationData.MessageDirection.OUTGOING.ordinal -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_conversation_outgoing, parent, false)
            }
            else -> {
                return ConversationDateViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_conversation_date, parent, false)
                )
            }
        }
        view.setOnClickListener(onClickListener)
        return ConversationViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // A null direction maps to view type 0, that is, whichever MessageDirection has ordinal 0.
        return conversationData[position].messageDirection?.ordinal ?: 0
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (position < conversationData.size) {
            val data = conversationData[position]
            val context = holder.itemView.context

            if (holder is ConversationViewHolder) {
                // Reset to the default first so a recycled holder never keeps the previous row's
                // avatar when nothing new is loaded below, as with a PlayUser without a picture.
                holder.ivProfileImage.setImageResource(R.drawable.default_user)
                holder.tvMessage.text = data.data

                if (data.messageDirection == ConversationData.MessageDirection.INCOMING) {
                    // The UserEntity takes precedence; the PlayUser is consulted only when no
                    // UserEntity was given, and if both are null the default set above stays.
                    if (userEntity != null) {
                        val profilePicUrl = userEntity.profilePic
                        if (!TextUtils.isEmpty(profilePicUrl)) {
                            ImageHelper.setImageToImageViewScaled(
                                context,
                                profilePicUrl,
                                null,
                                MediaData.ImageType.PROFILE,
                                R.drawable.default_user,
                                holder.ivProfileImage,
                                true
                            )
                        } else {
                            holder.ivProfileImage.setImageResource(R.drawable.default_user)
                        }
                    } else if (playUser != null) {
                        // The PlayUser's picture is used as a drawable resource id; with no value
                        // the default avatar remains.
                        val picId = playUser.profilePic?.toInt()
                        if (picId != null) {
                            holder.ivProfileImage.loadImageFromResourceCenterCropped(
                                picId,
                                R.drawable.default_user
                            )
                        }
                    }
                } else if (data.messageDirection == ConversationData.MessageDirection.OUTGOING) {
                    // Outgoing rows show whoever UserManager reports as the current user at bind
                    // time, falling back to the default when that user or its picture is missing
                    // or empty.
                    val currentUser = UserManager.getInstance().getCurrentUser()
                    val profilePicUrl = currentUser?.profilePic

                    if (!TextUtils.isEmpty(profilePicUrl)) {
                        ImageHelper.setImageToImageViewScaled(
                            context,
                            profilePicUrl,
                            null,
                            MediaData.ImageType.PROFILE,
                            R.drawable.default_user,
                            holder.ivProfileImage,
                            true
                        )
                    } else {
                        holder.ivProfileImage.setImageResource(R.drawable.default_user)
                    }
                }

            } else if (holder is ConversationDateViewHolder) {

            }
            // Set for every row kind so the shared click listener, which receives only the view,
            // can recover the bound ConversationData.
            holder.itemView.tag = data
        }
    }

    override fun getItemCount() = conversationData.size

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ConversationViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var ivProfileImage: ImageView = itemView.findViewById(R.id.ivProfileImage)
        var tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
    }

    inner class ConversationDateViewHolder(itemView: View) : BaseViewHolder(itemView)

    fun addConversations(convs: MutableList<ConversationData>?) {
        if (convs == null) {
            return
        }
        conversationData.addAll(convs)
    }

    fun addConversation(c: ConversationData) {
        conversationData.add(c)
    }

    fun getLastItem(): ConversationData? {
        return if (itemCount > 0) {
            conversationData[itemCount - 1]
        } else {
            null
        }
    }

    /**
     * Removes only the final item and only when its type is TYPING: [message, typing] becomes
     * [message], while [typing, message] is left unchanged.
     */
    fun removeLastItemIfTyping() {
        val item = if (itemCount > 0) {
            conversationData[itemCount - 1]
        } else {
            null
        }
        if (item != null && item.type == ConversationData.Type.TYPING) {
            conversationData.removeAt(itemCount - 1)
        }
    }
}
