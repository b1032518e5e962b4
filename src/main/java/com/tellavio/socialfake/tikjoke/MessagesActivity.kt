/*
 * Fills a list with fifteen random intro chats from PlayChat, shown through
 * PrivateMessagesAdapter, with this activity as the click listener for every row. A row click
 * reads the chat and its position from the row view's tags, flags the chat read and redraws that
 * one row. It then launches the private chat with the bot user and its messages, with no stored
 * user.
 */
package com.tellavio.socialfake.tikjoke

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.library.play_bot.PlayChat
import com.tellavio.library.play_bot.models.PlayChatMessage
import com.tellavio.socialfake.tikjoke.adapters.PrivateMessagesAdapter
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.WrapContentLinearLayoutManager

/**
 * The private message threads from bot users. Tapping one marks it read and opens the chat.
 */
class MessagesActivity : AdActivity(), View.OnClickListener {

    private lateinit var adapter: PrivateMessagesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messages)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.messages)
        adapter = PrivateMessagesAdapter(this, this)
        adapter.addMessages(PlayChat.getRandomIntroChats(THREADS))
        findViewById<RecyclerView>(R.id.rvMessages).let {
            it.layoutManager = WrapContentLinearLayoutManager(this)
            it.adapter = adapter
        }
    }

    override fun onClick(v: View?) {
        // Clicks from views without a PlayChatMessage tag, or a null view, end here with nothing
        // changed.
        val chat = v?.tag as? PlayChatMessage ?: return
        chat.isRead = true
        // The row's position comes from its R.id.position tag, so only that row is rebound to show
        // its read state.
        adapter.notifyItemChanged(v.getTag(R.id.position) as Int)
        startActivity(ActivityUtils.getPrivateChatIntent(this, null, chat.playUser, chat.playMessages))
    }

    companion object {
        private const val THREADS = 15
    }
}
