/*
 * Shows an inbox list of randomly generated user events, with the current user's reels from the
 * database added first. The view is set up before anything else, so the adapter exists when reels
 * are observed. Each reel emission calls loadEvents, which either fetches 30 random events on an
 * IO coroutine or, if the shared companion list already has entries, redraws it and schedules a
 * main-thread runnable that loads 1 to 6 more. Pull-to-refresh schedules that same runnable. Row
 * taps, follow buttons and the toolbar icon are all handled by this fragment's onClick, and the
 * pending runnable is cancelled when the view is destroyed.
 */
package com.tellavio.socialfake.tikjoke.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import com.tellavio.library.play_bot.PlayUserEvents
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.library.play_bot.models.PlayUserEvent
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.adapters.InboxEventAdapter
import com.tellavio.socialfake.tikjoke.managers.UserManager
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.WrapContentLinearLayoutManager
import com.tellavio.socialfake.tikjoke.utils.setIconWithTintAndShow
import kotlinx.android.synthetic.main.fragment_inbox.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InboxFragment : BaseFragment(R.layout.fragment_inbox), View.OnClickListener {

    /**
     * Built in initUI, and every use goes through ?. so calls made before the adapter exists do
     * nothing.
     */
    private var adapter : InboxEventAdapter? = null

    private val loadEventHandler = Handler(Looper.getMainLooper())
    /**
     * The runnable does not repost itself, so each extra load needs another startLoadEventHandler
     * call.
     */
    private val loadEventRunnable = Runnable {
        loadMoreEvents(1,6)
    }

    companion object {

        /**
         * Kept in the companion, so a recreated fragment sees a non-empty list and reuses it
         * instead of fetching 30 new events.
         */
        val events = ArrayList<PlayUserEvent>()
        const val LOAD_COMMENTS_DELAY : Long = 10000

        @JvmStatic
        fun newInstance() = InboxFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initUI must run before loadUserPosts because it creates the adapter that the observer
        // and the loaders write into.
        initUI()
        loadUserPosts(UserManager.instance.getCurrentUser()?.userId)
    }

    private fun initUI() {
        tvTitle.text = getString(R.string.title_inbox)
        swipeRefresh.isRefreshing = true
        // With stackFromEnd, short lists are anchored to the bottom of the RecyclerView.
        rvInboxEvent.layoutManager = WrapContentLinearLayoutManager(rvInboxEvent.context).apply {
            stackFromEnd = true
        }
        adapter = InboxEventAdapter(events, rvInboxEvent.context, this)
        rvInboxEvent.adapter = adapter
        ivBack.visibility = View.GONE
        ivToolbarIcon1.setIconWithTintAndShow(
            R.drawable.ic_send_24,
            ContextCompat.getColor(ivToolbarIcon1.context, R.color.black)
        )
        ivToolbarIcon1.setOnClickListener(this)
        ivToolbarIcon1.rotation = 315f

        // After a one-second wait, 1 to 6 more events are loaded, and loadRandomEvents then turns
        // the spinner off.
        swipeRefresh.setOnRefreshListener {
            startLoadEventHandler(1000)

        }
    }

    private fun loadUserPosts(userId: Long?) {
        if (userId != null) {
            if (context != null) {
                // The observer is tied to viewLifecycleOwner, so emissions stop with the view.
                // Every emission, empty or not, ends in loadEvents.
                DBHelper.Reels.getReelsLive(requireContext(), userId)
                    ?.observe(viewLifecycleOwner) {
                        if (it.isNotEmpty()) {
                            adapter?.addUserPosts(it)
                        }
                        // Proceed to load random events once user posts are fetched
                        loadEvents()
                    }
            }
        } else loadEvents()
    }

    private fun loadEvents() {
        // On the first open the list is empty, so 30 events are fetched. When the view is
        // recreated later, the same items are redrawn and 1 to 6 more arrive after one second.
        if (events.isEmpty ()){
            CoroutineScope(Dispatchers.IO).launch {
                loadRandomEvents(30)
            }
        }else{
            adapter?.notifyDataSetChanged()
            try {
                rvInboxEvent?.scrollToPosition(0)
            }catch (e: Exception){}
            startLoadEventHandler(1000)

        }
    }

    private fun startLoadEventHandler(delay: Long) {
        // Cancelling first means at most one runnable is pending. removeCallbacksAndMessages(null)
        // also drops every other message on this handler.
        stopLoadEventHandler()
        try {
            loadEventHandler.postDelayed(loadEventRunnable, delay)
        }catch (e : Exception){}
    }

    private fun stopLoadEventHandler() {
        try {
            loadEventHandler.removeCallbacks(loadEventRunnable)
            loadEventHandler.removeCallbacksAndMessages(null)
        }catch (e : java.lang.Exception){}
    }

    private fun loadMoreEvents(min : Int, max : Int){
        // The range is inclusive, so (1, 6) yields any count from 1 to 6.
        val eventsToLoad = (min..max).random()
        CoroutineScope(Dispatchers.IO).launch {
            loadRandomEvents(eventsToLoad)
        }
    }

    private suspend fun loadRandomEvents(numberOfEvents : Int){
        val randomEvents = PlayUserEvents.getRandomUserEvents(numberOfEvents)

        // The fetch runs on the IO dispatcher, and adapter and view changes switch to Main because
        // RecyclerView must be touched on the main thread.
        withContext(Dispatchers.Main) {
            adapter?.addEvents(randomEvents)
            try {
                adapter?.notifyDataSetChanged()
                // Posting delays the scroll until after the layout pass for the new items.
                rvInboxEvent.post {
                    try {
                        rvInboxEvent.smoothScrollToPosition(0)
                    } catch (e: Exception) {}
                }
            } catch (e: Exception) {
                try {
                                adapter?.notifyDataSetChanged()
                                rvInboxEvent.smoothScrollToPosition(0)
                            } catch (e: Exception) {
                            }
            }

            // Only touch the views while the fragment is attached
            if (isAdded ()) {
                swipeRefresh.isRefreshing = false
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.clInboxEventItemRoot->{
                // If the tag is not a PlayUser, the safe cast gives null and the tap is ignored.
                val user = v.tag as? PlayUser
                user?.let {
                    ActivityUtils.launchUserProfileActivity(
                        context = activity,
                        user = it
                    )
                }
            }
            R.id.ivToolbarIcon1->{
                ActivityUtils.launchMessagesActivity(activity)
            }
            R.id.tvFollow->{
                val user = v.tag as? PlayUser
                val position = v.getTag(R.id.position) as? Int
                if (user != null && position != null) {
                    // A null areYouFollowing does not match false, so it takes the chat branch.
                    if (user.areYouFollowing == false) {
                        user.areYouFollowing = true
                        // This range check skips a stale position. When the adapter is null,
                        // itemCount is taken as 0, so no update is made.
                        if (position >= 0 && position < adapter?.itemCount ?: 0) {
                            adapter?.notifyItemChanged(position)
                        }
                    }else{
                        ActivityUtils.launchPrivateChatActivity(
                            activity,
                            null,
                            user,
                            null
                        )
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // The runnable is removed before the views are torn down, so it cannot fire after the view
        // has been destroyed.
        stopLoadEventHandler()
        super.onDestroyView()
    }

}
