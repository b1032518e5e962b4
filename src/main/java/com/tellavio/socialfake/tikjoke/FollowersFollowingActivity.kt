/*
 * Shows a user's name as the title and two tabs, following and followers, each titled with its
 * count. The user comes either from the database, by the USER_ID extra, or as a PlayUser passed in
 * the PLAY_USER extra; with neither, the screen closes. A stored user is observed, so each change
 * retitles the tabs, but the pager adapter is built only on the first update. The SELECT_FRAGMENT
 * extra picks the starting tab.
 */
package com.tellavio.socialfake.tikjoke

import android.os.Bundle
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.adapters.FollowersFollowingPagerAdapter
import com.tellavio.socialfake.tikjoke.fragments.BaseFragment
import com.tellavio.socialfake.tikjoke.fragments.FollowersFragment
import com.tellavio.socialfake.tikjoke.fragments.FollowingsFragment
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat

class FollowersFollowingActivity : BaseActivity() {

    private var user: UserEntity? = null
    private var dummyUser: PlayUser? = null
    /**
     * Index of the tab to open; 0 and 1 match the order of the pages from getFragments.
     */
    private var fragmentNo = FOLLOWING_FRAGMENT
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_followers_following)
        try {
            changeStatusBarColor(R.color.white)
            changeNavigationBarColor(R.color.white)
            updateSystemUIForDark(statusBar = false, navigationBar = true, excludeMargins = true)
        } catch (ignored: Exception) {
        }
        val userId: Long = if (intent != null) {
            fragmentNo = intent.getIntExtra(SELECT_FRAGMENT, FOLLOWING_FRAGMENT)
            // A value of 0 means no stored user was given.
            intent.getLongExtra("USER_ID", 0)
        } else {
            0L
        }
        dummyUser = intent.getParcelableExtra("PLAY_USER")
        if (userId == 0L && dummyUser == null) {
            finish()
            return
        }
        initUI()
        // When both extras are present, the stored user wins and the PlayUser is ignored.
        if (userId != 0L) {
            loadUser(userId)
        } else {
            updateUIForDummy(dummyUser)
        }

        // Runs after the current message; setupTabLayout already selects the page when it builds the
        // adapter, which for a stored user happens only once its data arrives.
        findViewById<ViewPager>(R.id.viewPager).post {
            try {
                // Only select the page if the adapter already has it
                val count = findViewById<ViewPager>(R.id.viewPager).adapter?.count ?: 0
                // With a count of 2, a fragmentNo of 0 or 1 is selected; any other value leaves
                // the pager where it is.
                if (fragmentNo < count) {
                    findViewById<ViewPager>(R.id.viewPager).currentItem = fragmentNo
                }
            } catch (ignored: Exception) {
            }
        }
    }

    private fun initUI() {
        findViewById<TextView>(R.id.tvTitle).text = ""
    }

    private fun loadUser(id: Long) {

        // Observe user
        DBHelper.User.getUserLive(applicationContext, id).observe(this) { user ->
            runOnUiThread {
                this.user = user
                // A null row leaves the title and tabs as they were.
                user?.let { updateUI(it) }
            }
        }
    }

    private fun updateUIForDummy(playUser: PlayUser?) {
        if (playUser == null) {
            return
        } else {
            updateUI(playUser.userName, playUser.following, playUser.followers)
        }
    }

    private fun updateUI(user: UserEntity) {
        updateUI(user.userName, user.following, user.followers)
    }

    private fun updateUI(userName: String?, following: Long, follower: Long) {
        runOnUiThread {
            findViewById<TextView>(R.id.tvTitle).text = userName
            setupTabLayout(following, follower)
        }
    }

    private fun setupTabLayout(following: Long, followers: Long) {
        // Index 0 is the following title and index 1 the followers title, matching the page order.
        val titles = arrayListOf(getString(R.string.following) + " " + formatNumberAsReadableFormat(following), getString(R.string.followers) + " " + formatNumberAsReadableFormat(followers))
        // Later updates of the user only retitle the tabs, so the shown tab stays.
        if (findViewById<ViewPager>(R.id.viewPager).adapter != null) {
            titles.forEachIndexed { i, title -> findViewById<TabLayout>(R.id.tab).getTabAt(i)?.text = title }
            return
        }
        findViewById<TabLayout>(R.id.tab).setupWithViewPager(findViewById(R.id.viewPager))
        findViewById<ViewPager>(R.id.viewPager).adapter = FollowersFollowingPagerAdapter(supportFragmentManager, getFragments(), titles)
        findViewById<ViewPager>(R.id.viewPager).currentItem = fragmentNo
    }

    private fun getFragments(): List<BaseFragment> {
        val list = ArrayList<BaseFragment>()
        // For a stored user this id is already set, because the observer assigns user before
        // calling updateUI; for a PlayUser it is null.
        list.add(FollowingsFragment.newInstance(user?.userId))
        list.add(FollowersFragment.newInstance())
        return list
    }

    companion object {
        const val FOLLOWING_FRAGMENT = 0
        const val FOLLOWERS_FRAGMENT = 1

        const val SELECT_FRAGMENT = "SELECT_FRAGMENT"
    }

}
