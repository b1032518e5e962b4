/*
 * Shows a list of users paired with their live entries and keeps it in step with the database
 * through an observed query. onCreate styles the system bars, builds the list and toolbar in
 * initUI, then starts observing in loadUsers. Each emission refills the shared userLives list that
 * the adapter reads, refreshes the rows and sets whether the live toolbar icon is shown. Row taps
 * come back through the adapter's onClick, which either opens the live editor or flips a user's
 * live flag, saves it and then redraws only that row.
 */
package com.tellavio.socialfake.tikjoke

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.socialfake.tikjoke.adapters.UserLiveListAdapter
import com.tellavio.socialfake.tikjoke.model.UserLive
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.WrapContentLinearLayoutManager
import com.tellavio.socialfake.tikjoke.utils.setIconWithTintAndShow

class UserLiveListActivity : AdActivity(), View.OnClickListener, UserLiveListAdapter.UserLiveClickListener {

    private var adapter: UserLiveListAdapter? = null
    /**
     * The adapter is given this same list instance, so it must be changed in place with clear and
     * addAll and never reassigned, or the adapter would keep showing the old list.
     */
    private val userLives: MutableList<UserLive> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowAdsOnResume(true)
        setContentView(R.layout.activity_user_selection)

        // Any failure while colouring the system bars is swallowed, so the screen still opens with
        // default bar styling.
        try {
            changeStatusBarColor(R.color.white)
            changeNavigationBarColor(R.color.white)
            updateSystemUIForDark(
                statusBar = false,
                navigationBar = true,
                excludeMargins = true
            )
        } catch (_: Exception) {
        }

        initUI()
        loadUsers()
    }

    private fun initUI() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.live_users)
        findViewById<RecyclerView>(R.id.rvUsers).layoutManager = WrapContentLinearLayoutManager(this)
        // The adapter is created here, before loadUsers runs, so the first database emission
        // already has an adapter to notify.
        adapter = UserLiveListAdapter(userLives, this)
        findViewById<RecyclerView>(R.id.rvUsers).adapter = adapter

        findViewById<ImageView>(R.id.ivToolbarIcon1)
            .setIconWithTintAndShow(R.drawable.add_user_png, ContextCompat.getColor(this, R.color.black))
        findViewById<ImageView>(R.id.ivToolbarIcon1).setOnClickListener(this)

        findViewById<ImageView>(R.id.ivToolbarIcon2)
            .setIconWithTintAndShow(R.drawable.ic_live_tv, ContextCompat.getColor(this, R.color.black))

        findViewById<ImageView>(R.id.ivToolbarIcon2).setOnClickListener(this)
        // Icon 2 starts hidden, and every database emission in loadUsers then decides whether it
        // is shown.
        findViewById<ImageView>(R.id.ivToolbarIcon2).visibility = View.GONE
    }

    private fun loadUsers() {
        // The callback runs on every emission of the query, and each run replaces the whole list
        // rather than merging into it.
        DBHelper.User.getUserDataWithLive(applicationContext).observe(this) {
            // Locking on userLives makes the clear and addAll one step for any other code that
            // locks the same list.
            synchronized(userLives) {
                userLives.clear()
                if (it != null) {
                    userLives.addAll(it)
                    notifyAdapter()
                }
                // The live toolbar icon is only shown while at least one user is live
                findViewById<ImageView>(R.id.ivToolbarIcon2).visibility =
                    if (it.orEmpty().filter { item -> item.isLiveEnabled }.isNotEmpty())
                        View.VISIBLE
                    else
                        View.GONE
            }
        }
    }

    private fun notifyAdapter() {
        // Posting to the RecyclerView defers the notify until the main thread's current work is
        // done, so it does not land in the middle of a layout or scroll.
        runOnUiThread {
            findViewById<RecyclerView>(R.id.rvUsers).post {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun notifyAdapterItemChanged(position: Int) {
        runOnUiThread {
            findViewById<RecyclerView>(R.id.rvUsers).post {
                try {
                    // The bounds check covers a list that a newer emission replaced before the
                    // database callback arrived. For example, position 5 in a list that now has 3
                    // items is skipped.
                    if (position >= 0 && position < (adapter?.itemCount ?: 0)) {
                        adapter?.notifyItemChanged(position)
                    }
                } catch (_: Exception) {

                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Only the two toolbar icons are handled here. Row taps arrive through the three-argument
        // onClick below.
        when (v?.id) {
            R.id.ivToolbarIcon1 -> {
                ActivityUtils.launchCreateContactUserActivity(this, null)
            }

            R.id.ivToolbarIcon2 -> {
                ActivityUtils.launchUserLiveActivity(this)
            }
        }
    }

    override fun onLongClick(
        view: View?,
        position: Int,
        contact: UserLive?
    ): Boolean {
        TODO("Not yet implemented")
    }

    private fun openLiveEdit(user: UserLive) {
        // When the entry has no user entity, 0L is passed as the user id.
        ActivityUtils.launchCreateUserLiveActivity(
            this,
            user.liveId,
            user.userEntity?.userId ?: 0L,
            null,
        )
    }

    override fun onClick(view: View?, position: Int, user: UserLive?) {
        when (view?.id) {
            R.id.clUserLiveItemRoot -> {
                user?.let {
                    openLiveEdit(it)
                }
            }

            R.id.tvLive -> {
                user?.let {
                    // An entry whose liveId is 0 is never toggled. Tapping its live label opens
                    // the editor instead.
                    if (it.liveId != 0L) {
                        // The flag is flipped in memory before the write, so the row shows the new
                        // state as soon as it is redrawn after the save completes.
                        it.isLiveEnabled = !it.isLiveEnabled
                        DBHelper.UserLive.updateUserIsLive(this, it.liveId, it.isLiveEnabled, position,
                            object : DBHelper.Callback<Int> {
                                override fun onComplete(result: Int) {
                                    // No redraw is queued once the activity is finishing, because
                                    // the save callback can arrive after the user has left the
                                    // screen.
                                    if (isFinishing.not()) {
                                        notifyAdapterItemChanged(position)
                                    }
                                }
                            }
                        )
                    } else {
                        openLiveEdit(it)
                    }
                }
            }
        }
    }
}
