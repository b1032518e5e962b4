/*
 * Lists bot users from PlayUsers.getCustomUsers, reloads on pull-to-refresh, and deletes a user
 * when its delete button is clicked. Loading runs on an IO coroutine, and the result replaces the
 * contents of playUsers on the main thread; playUsers is the same list the adapter renders. After
 * a delete leaves fewer than 10 users, PlayBotSettings.saveAllowBotUsers(true) is called.
 */
package com.tellavio.socialfake.tikjoke

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.tellavio.library.play_bot.PlayUsers
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.library.play_bot.preference.PlayBotSettings
import com.tellavio.socialfake.tikjoke.adapters.BotUserListAdapter
import kotlinx.android.synthetic.main.activity_bot_user_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BotUserListActivity : AdActivity(), View.OnClickListener {

    private var adapter: BotUserListAdapter? = null
    /**
     * The adapter holds this exact instance, so it is only cleared and refilled, never reassigned.
     */
    private val playUsers = mutableListOf<PlayUser>()
    private var isAdShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //init ad
        setShowAdsOnResume(true)
        setContentView(R.layout.activity_bot_user_list)
        initUI()
        loadUsers()
    }

    /*******************************************
     * Private functions
     ******************************************/
    private fun initUI() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.users)
        rvUsers.layoutManager = LinearLayoutManager(this)
        adapter = BotUserListAdapter(playUsers, this)
        rvUsers.adapter = adapter

        swipeRefresh.setOnRefreshListener {
            // The spinner is hidden immediately, before the reload completes.
            swipeRefresh.isRefreshing = false
            loadUsers()
        }
    }

    private fun loadUsers() {
        CoroutineScope(Dispatchers.IO).launch {
            loadBotUsers()
        }
    }

    private suspend fun loadBotUsers() {
        val users = PlayUsers.getCustomUsers()

        // Results are shown on the main thread because the adapter and its list must be updated
        // there.
        withContext(Dispatchers.Main) {
            showUsers(users)
        }
    }

    private fun showUsers(users: List<PlayUser>) {
        // Clearing before addAll means an empty result leaves an empty list.
        playUsers.clear()
        playUsers.addAll(users)
        adapter?.notifyDataSetChanged()
    }

    /*******************************************
     * Override function
     ******************************************/
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivEdit -> {

            }
            R.id.ivDelete -> {
                try {
                    // A tag that is absent or not a PlayUser yields null, so the click does
                    // nothing.
                    val user = v?.tag as? PlayUser

                    user?.let {
                        PlayUsers.removeUser(applicationContext, user)
                        // Only the first element equal to user is removed from the local list.
                        playUsers.remove(user)
                        adapter?.notifyDataSetChanged()

                        // The count is taken after the removal. For example, 10 users before a
                        // delete leaves 9, so the setting is saved; 11 users leaves 10, so it is
                        // not.
                        if (playUsers.size < 10) {
                            PlayBotSettings.saveAllowBotUsers(true)
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }
}
