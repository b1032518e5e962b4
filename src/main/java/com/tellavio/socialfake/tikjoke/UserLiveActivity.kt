/*
 * Shows the stored lives that are switched on in a ViewPager2, refilling the list in place from a
 * database LiveData and refreshing the whole adapter on each change. The pages call back through
 * this activity to play, pause or query video on the adapter. The adapter's player is released in
 * onDestroy before the superclass teardown. The screen is kept on while the activity is open.
 */
package com.tellavio.socialfake.tikjoke

import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.adapters.UserLivePagerAdapter
import com.tellavio.socialfake.tikjoke.managers.UserManager
import com.tellavio.socialfake.tikjoke.model.LiveItem
import com.tellavio.socialfake.tikjoke.room.db.DBHelper

/**
 * Swipes through the stored lives that are switched on. The pages share the adapter's one player.
 */
class UserLiveActivity : BaseActivity() {

    /**
     * The adapter is given this same list, so it is cleared and refilled rather than replaced; a
     * null result from the database leaves it empty.
     */
    private val lives = mutableListOf<LiveItem>()
    private lateinit var adapter: UserLivePagerAdapter

    /** The viewer, who comments and sends gifts: the current profile user. */
    val currentUser: PlayUser?
        get() = UserManager.getInstance().currentUser?.let {
            // A new PlayUser is built from the current profile user on each read; with no current
            // user the viewer is null.
            PlayUser(it.userName, it.firstName, null, true, it.followers, it.following, it.likes)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_live)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        adapter = UserLivePagerAdapter(this, this, lives)
        findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
        DBHelper.UserLive.getLiveEnabledUserLiveDataLive(applicationContext).observe(this) {
            lives.clear()
            lives.addAll(it ?: emptyList())
            adapter.notifyDataSetChanged()
        }
    }

    fun addAndPlayVideo(container: ViewGroup, thumb: ImageView, url: String?) = adapter.addAndPlayVideo(container, thumb, url)

    fun pauseVideo() = adapter.pauseVideo()

    fun isVideoPlaying() = adapter.isVideoPlaying()

    override fun onDestroy() {
        adapter.releasePlayer()
        super.onDestroy()
    }
}
