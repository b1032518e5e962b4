package com.tellavio.socialfake.tikjoke.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.library.play_bot.PlayUsers
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.adapters.FollowingRecyclerAdapter
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.WrapContentLinearLayoutManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.JvmStatic
import android.os.Bundle

class FollowersFragment : BaseFragment(R.layout.fragment_following), View.OnClickListener {
    var adapter: FollowingRecyclerAdapter? = null

    companion object {
        @JvmStatic
        fun newInstance() = FollowersFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        // Users are fetched off the main thread. The list is filled in later, on the main thread,
        // by loadRandomUsers.
        CoroutineScope(Dispatchers.IO).launch {
            loadRandomUsers(30)
        }
    }

    private fun initUI() {
        this.fragmentTitle = getString(R.string.followers)
        // Both rows and the layout manager come from the same RecyclerView in the fragment's view.
        this.view!!.findViewById<RecyclerView>(R.id.rvUsers).layoutManager =
            WrapContentLinearLayoutManager(this.view!!.findViewById<RecyclerView>(R.id.rvUsers).context)
        adapter = FollowingRecyclerAdapter(true, this)
        this.view!!.findViewById<RecyclerView>(R.id.rvUsers).adapter = adapter
    }

    private suspend fun loadRandomUsers(max: Int) {
        val users = PlayUsers.getRandomUsers(max)
        withContext(Dispatchers.Main) {
            // The view may already be gone when loading finishes
            this@FollowersFragment.view?.findViewById<RecyclerView>(R.id.rvUsers)?.post {
                // An exception while adding users or refreshing the list is ignored and leaves the
                // list as it was.
                try {
                    adapter?.addUsers(users)
                    adapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    //Ignore
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.clInboxEventItemRoot) {
            val playUser = v.tag as? PlayUser

            if (playUser != null) {
                ActivityUtils.launchUserProfileActivity(activity, playUser)
            }
        } else if (v?.id == R.id.tvFollow) {

            val playUser = v.tag as? PlayUser
            // The button needs both the user tag and an Int under R.id.position. If either is
            // missing or of another type, the click does nothing.
            val itemPosition = v.getTag(R.id.position) as? Int

            if (playUser != null && itemPosition != null) {
                // The first tap only marks the user as followed and redraws the row. A tap on a
                // user already followed opens the private chat.
                if (!playUser.areYouFollowing) {
                    playUser.areYouFollowing = true
                    // Only a position inside the current item count is refreshed. With no adapter
                    // the count is 0, so nothing is refreshed, although the user is still marked
                    // as followed.
                    if (itemPosition in 0 until (adapter?.itemCount ?: 0)) {
                        adapter?.notifyItemChanged(itemPosition)
                    }
                } else {
                    ActivityUtils.launchPrivateChatActivity(activity, null, playUser, null)
                }
            }
        }
    }
}
