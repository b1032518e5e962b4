/*
 * Shows one conversation in a RecyclerView, built once from either a stored user found by
 * "USER_ID" or a parcelable bot user passed as "PLAY_USER". Any "MESSAGES" extra strings are
 * loaded first as incoming items. Sending appends the typed text as an outgoing item at the end,
 * scrolls to it and clears the box. Until the adapter exists, taps on send do nothing.
 */
package com.tellavio.socialfake.tikjoke

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.adapters.ConversationRecyclerAdapter
import com.tellavio.socialfake.tikjoke.model.ConversationData
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.WrapContentLinearLayoutManager

/**
 * A chat with a stored user ("USER_ID") or a bot user ("PLAY_USER"), where the user writes the
 * messages.
 */
class PrivateChatActivity : AdActivity(), View.OnClickListener {

    private var adapter: ConversationRecyclerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_chat)
        findViewById<RecyclerView>(R.id.rvConversation).layoutManager = WrapContentLinearLayoutManager(this)
        findViewById<View>(R.id.tvSend).setOnClickListener(this)
        val userId = intent.getLongExtra("USER_ID", 0L)
        // Zero is the default for an absent extra, so zero means a chat with a bot user.
        if (userId != 0L) {
            // The LiveData fires again on every change to the user; the null-adapter check builds
            // the chat only for the first non-null user, so later updates do not wipe messages
            // already sent.
            DBHelper.User.getUserLive(applicationContext, userId).observe(this) { user ->
                if (adapter == null && user != null) showChat(user, null)
            }
        } else {
            showChat(null, intent.getParcelableExtra("PLAY_USER"))
        }
    }

    private fun showChat(user: UserEntity?, playUser: PlayUser?) {
        findViewById<TextView>(R.id.tvTitle).text = user?.userName ?: playUser?.userName
        adapter = ConversationRecyclerAdapter(user, playUser, this).apply {
            // Each preset message takes the current item count as its id, so three messages get
            // ids 0, 1 and 2 in order.
            intent.getStringArrayExtra("MESSAGES")?.forEach { addConversation(ConversationData(itemCount.toLong(), it)) }
        }
        findViewById<RecyclerView>(R.id.rvConversation).adapter = adapter
    }

    override fun onClick(v: View?) {
        val etMessage = findViewById<EditText>(R.id.etMessage)
        val adapter = adapter ?: return
        if (v?.id != R.id.tvSend || TextUtils.isEmpty(etMessage.text)) return
        // The same rule gives ids here: with 3 items, the new message gets id 3 and lands at
        // position 3, the index passed to notifyItemInserted and the scroll.
        adapter.addConversation(ConversationData(adapter.itemCount.toLong(), etMessage.text.toString(),
            messageDirection = ConversationData.MessageDirection.OUTGOING))
        adapter.notifyItemInserted(adapter.itemCount - 1)
        findViewById<RecyclerView>(R.id.rvConversation).scrollToPosition(adapter.itemCount - 1)
        // Clearing the box means a second tap sends nothing until new text is typed.
        etMessage.setText("")
    }
}
