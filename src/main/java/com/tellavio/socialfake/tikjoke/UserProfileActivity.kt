/*
 * Shows a profile either from a stored user, observed by "USER_ID" so edits reappear, or from a
 * parcelable bot user passed as "PLAY_USER"; with neither it finishes. Both paths fill the same
 * header through showUser, while the three video tabs are built up front from the id and the bot
 * user. The following and followers counts open FollowersFollowingActivity with this activity's
 * extras copied and the tab to select.
 */
package com.tellavio.socialfake.tikjoke

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.adapters.FollowersFollowingPagerAdapter
import com.tellavio.socialfake.tikjoke.fragments.LikedVideosFragment
import com.tellavio.socialfake.tikjoke.fragments.MyVideosFragment
import com.tellavio.socialfake.tikjoke.fragments.PrivateVideosFragment
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.ViewUtils
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat
import com.tellavio.socialfake.tikjoke.utils.loadImageFromResourceCenterCropped

/**
 * The profile of a stored user ("USER_ID") or of a bot user ("PLAY_USER"): picture, names, bio,
 * counts that open FollowersFollowingActivity, the videos tabs and, for a bot user, a follow button.
 */
class UserProfileActivity : AdActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        // Zero, the default for an absent extra, becomes null, so the fragments and the branch
        // below treat it as no stored user.
        val userId = intent.getLongExtra("USER_ID", 0L).takeIf { it != 0L }
        // Read even when an id is present; the stored user takes precedence in the branch below.
        val playUser: PlayUser? = intent.getParcelableExtra("PLAY_USER")
        findViewById<View>(R.id.tvFollowing).setOnClickListener(this)
        findViewById<View>(R.id.tvFollowers).setOnClickListener(this)
        // Only the first tab gets the bot user; the private and liked tabs get the id alone, which
        // is null for a bot user.
        val fragments = listOf(MyVideosFragment.newInstance(userId, playUser),
            PrivateVideosFragment.newInstance(userId), LikedVideosFragment.newInstance(userId))
        val titles = listOf(getString(R.string.videos), getString(R.string.private_videos), getString(R.string.liked))
        findViewById<ViewPager>(R.id.viewPager).adapter = FollowersFollowingPagerAdapter(supportFragmentManager, fragments, titles)
        findViewById<TabLayout>(R.id.tab).setupWithViewPager(findViewById(R.id.viewPager))
        val ivProfileImage = findViewById<ImageView>(R.id.ivProfileImage)
        if (userId != null) {
            // Fires again on every change to the stored user and redraws the header; a null user
            // leaves the values already on screen.
            DBHelper.User.getUserLive(applicationContext, userId).observe(this) { user ->
                user ?: return@observe
                showUser(user.userName, user.firstName, user.bio, user.following, user.followers, user.likes, user.isVerified)
                ViewUtils.setImageToImageView(applicationContext, ivProfileImage, MediaData.ImageType.PROFILE, user.profilePic)
            }
        } else if (playUser != null) {
            // A bot user has no bio here and is never shown as verified.
            showUser(playUser.userName, playUser.name, null, playUser.following, playUser.followers, playUser.likes, false)
            loadImageFromResourceCenterCropped(ivProfileImage, playUser.profilePic, R.drawable.default_user)
            // As in the followers list: the first tap follows, a later one opens the private chat.
            val tvFollow = findViewById<TextView>(R.id.tvFollow)
            tvFollow.visibility = View.VISIBLE
            // A bot user already followed starts on the message label, so its first tap opens the
            // chat.
            if (playUser.areYouFollowing) tvFollow.text = getString(R.string.message)
            tvFollow.setOnClickListener {
                if (!playUser.areYouFollowing) {
                    // The flag is set on the PlayUser read from the intent, so later taps in this
                    // activity take the chat branch.
                    playUser.areYouFollowing = true
                    tvFollow.text = getString(R.string.message)
                } else {
                    ActivityUtils.launchPrivateChatActivity(this, null, playUser, null)
                }
            }
        } else {
            finish()
        }
    }

    private fun showUser(userName: String?, name: String?, bio: String?, following: Long, followers: Long, likes: Long, verified: Boolean) {
        findViewById<TextView>(R.id.tvTitle).text = userName
        findViewById<TextView>(R.id.tvName).text = name
        findViewById<TextView>(R.id.tvUserName).text = "@$userName"
        ViewUtils.showVerifiedIcon(this, verified, findViewById(R.id.tvUserName))
        findViewById<TextView>(R.id.tvBio).text = bio
        // Each count shows its formatted number on one line and its label on the next.
        findViewById<TextView>(R.id.tvFollowing).text = "${formatNumberAsReadableFormat(following)}\n${getString(R.string.following)}"
        findViewById<TextView>(R.id.tvFollowers).text = "${formatNumberAsReadableFormat(followers)}\n${getString(R.string.followers)}"
        findViewById<TextView>(R.id.tvLikes).text = "${formatNumberAsReadableFormat(likes)}\n${getString(R.string.likes)}"
    }

    override fun onClick(v: View?) {
        // putExtras copies "USER_ID" or "PLAY_USER", so the list opens for the same profile; any
        // view other than the followers count, the following count included, selects the following
        // tab.
        startActivity(Intent(this, FollowersFollowingActivity::class.java)
            .putExtras(intent)
            .putExtra(FollowersFollowingActivity.SELECT_FRAGMENT,
                if (v?.id == R.id.tvFollowers) FollowersFollowingActivity.FOLLOWERS_FRAGMENT else FollowersFollowingActivity.FOLLOWING_FRAGMENT))
    }
}
