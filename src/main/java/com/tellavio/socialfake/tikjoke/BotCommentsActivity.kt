/*
 * Shows bot comments in a list, either post comments or live comments depending on rbLiveComment,
 * and lets the user delete them. onCreate starts a PlayBotEngine live session, builds the list,
 * then loads once. Each reload fetches on an IO coroutine and passes the result to showComments on
 * the main thread, which refills playUserComments in place. Delete clicks come through onClick,
 * with the comment carried in the clicked view's tag. onDestroy ends the session and enables
 * follower generation.
 */
package com.tellavio.socialfake.tikjoke

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.tellavio.library.play_bot.PlayBotEngine
import com.tellavio.library.play_bot.PlayComments
import com.tellavio.library.play_bot.models.LiveSessionConfig
import com.tellavio.library.play_bot.models.PlayUserComment
import com.tellavio.socialfake.tikjoke.adapters.BotUserCommentsAdapter
import kotlinx.android.synthetic.main.activity_bot_comments.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BotCommentsActivity : AdActivity(), View.OnClickListener {

    private var adapter: BotUserCommentsAdapter? = null
    /**
     * This is the same list instance the adapter receives in initUI, so it is changed in place and
     * never reassigned; notifyDataSetChanged then shows the changes.
     */
    private val playUserComments = mutableListOf<PlayUserComment>()
    private var isAdShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //init ad
        setShowAdsOnResume(true)
        setContentView(R.layout.activity_bot_comments)
        // The session started here is the one destroyLiveSession ends in onDestroy.
        PlayBotEngine.startNewLiveSession(LiveSessionConfig(1000L, 5000L))
        initUI()
        // initUI runs first because loadUsers reads rbLiveComment, which initUI's listeners rely
        // on.
        loadUsers()
    }

    /*******************************************
     * Private functions
     ******************************************/
    private fun initUI() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.comments)
        rvComments.layoutManager = LinearLayoutManager(this)
        adapter = BotUserCommentsAdapter(playUserComments, this)
        rvComments.adapter = adapter
        // Every switch between the two buttons changes rbLiveComment, so its listener alone
        // reloads, once per change, after the group has set the new state.
        rbLiveComment.setOnCheckedChangeListener { _, _ ->
            loadUsers()
        }

        swipeRefresh.setOnRefreshListener {
            // The spinner is hidden at once, not when the load finishes.
            swipeRefresh.isRefreshing = false
            loadUsers()
        }
    }

    private fun loadUsers() {
        // The type is read on the main thread before launching, so the coroutine uses the button
        // state at the moment of the call.
        val type = if (rbLiveComment.isChecked) PlayUserComment.CommentType.LIVE_COMMENT
        else PlayUserComment.CommentType.COMMENT

        CoroutineScope(Dispatchers.IO).launch {
            when (type) {
                PlayUserComment.CommentType.COMMENT -> loadBotComments()
                PlayUserComment.CommentType.LIVE_COMMENT -> loadBotLiveComments()
                else -> loadBotComments()
            }
        }

    }

    private suspend fun loadBotLiveComments() {
        val comments = PlayComments.getCustomLiveComments()

        // The list and adapter are touched only on the main thread, where RecyclerView updates
        // must happen.
        withContext(Dispatchers.Main) {
            showComments(comments)
        }
    }

    private suspend fun loadBotComments() {
        val comments = PlayComments.getCustomPostComments()

        withContext(Dispatchers.Main) {
            showComments(comments)
        }
    }

    private fun showComments(users: List<PlayUserComment>) {
        // clear then addAll replaces everything, so an empty result empties the list.
        playUserComments.clear()
        playUserComments.addAll(users)
        adapter?.notifyDataSetChanged()
    }

    /*******************************************
     * Override functions
     ******************************************/
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivEdit -> {

            }
            R.id.ivDelete -> {
                try {
                    // The safe cast gives null when the tag is missing or not a PlayUserComment,
                    // and then nothing is deleted.
                    val comment = v?.tag as? PlayUserComment

                    comment?.let {
                        PlayComments.removeComment(applicationContext, comment)
                        // remove drops only the first element equal to the comment.
                        playUserComments.remove(comment)
                        adapter?.notifyDataSetChanged()
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PlayBotEngine.setGenerateFollowersAndFollowing(true)
        PlayBotEngine.destroyLiveSession()
    }
}
