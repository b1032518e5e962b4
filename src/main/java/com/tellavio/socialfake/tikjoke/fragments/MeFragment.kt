/*
 * Shows the current profile user from a database LiveData, redrawing the header on every update
 * and rebuilding the three video tabs only when the user id changes. The user field holds the last
 * value seen; it is compared for that change and read by the click handler, which does nothing
 * until a user has arrived. The account switcher reports back through onUserSelected: null opens
 * profile creation, a user is made current through UserManager.
 */
package com.tellavio.socialfake.tikjoke.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tellavio.socialfake.tikjoke.FollowersFollowingActivity
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.adapters.FollowersFollowingPagerAdapter
import com.tellavio.socialfake.tikjoke.dialogs.ProfileUsersDialogFragment
import com.tellavio.socialfake.tikjoke.managers.UserManager
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.ViewUtils
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat
import com.tellavio.socialfake.tikjoke.utils.setIconWithTintAndShow

/**
 * The Me tab: the current profile user with its counts and videos. The title opens the account
 * switcher, whose last row creates another profile; the toolbar icon edits the profile.
 */
class MeFragment : BaseFragment(R.layout.fragment_me), View.OnClickListener,
    ProfileUsersDialogFragment.UserSelectedListener {

    private var user: UserEntity? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset so that, after the view is recreated, the first user counts as changed and the
        // tabs are built for the new view.
        user = null
        view.findViewById<ImageView>(R.id.ivToolbarIcon1).setIconWithTintAndShow(R.drawable.ic_edit,
            ContextCompat.getColor(view.context, R.color.black))
        for (id in intArrayOf(R.id.tvTitle, R.id.tvFollowing, R.id.tvFollowers, R.id.ivToolbarIcon1)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
        // The getter may return null, in which case nothing is observed and no user is ever shown.
        DBHelper.User.getCurrentUserLive(requireContext())?.observe(viewLifecycleOwner) {
            // Example: going from no user to user 5 compares 5 with null, so the tabs are built; a
            // later edit of user 5 compares equal and only the header is redrawn.
            val userChanged = it?.userId != user?.userId
            user = it
            if (it != null) showUser(view, it, userChanged)
        }
    }

    private fun showUser(view: View, user: UserEntity, userChanged: Boolean) {
        // Number on one line and label on the next, as on the other profile screen.
        fun count(count: Long, label: Int) = "${formatNumberAsReadableFormat(count)}\n${getString(label)}"
        view.findViewById<TextView>(R.id.tvTitle).text = user.userName
        view.findViewById<TextView>(R.id.tvName).text = user.firstName
        view.findViewById<TextView>(R.id.tvUserName).text = "@${user.userName}"
        ViewUtils.showVerifiedIcon(context, user.isVerified, view.findViewById(R.id.tvUserName))
        view.findViewById<TextView>(R.id.tvBio).text = user.bio
        view.findViewById<TextView>(R.id.tvFollowing).text = count(user.following, R.string.following)
        view.findViewById<TextView>(R.id.tvFollowers).text = count(user.followers, R.string.followers)
        view.findViewById<TextView>(R.id.tvLikes).text = count(user.likes, R.string.likes)
        ViewUtils.setImageToImageView(context, view.findViewById<ImageView>(R.id.ivProfileImage),
            MediaData.ImageType.PROFILE, user.profilePic)
        // Rebuilding on every update would recreate the tab fragments each time the user is
        // edited.
        if (userChanged) {
            val fragments = listOf(MyVideosFragment.newInstance(user.userId),
                PrivateVideosFragment.newInstance(user.userId), LikedVideosFragment.newInstance(user.userId))
            val titles = listOf(getString(R.string.videos), getString(R.string.private_videos), getString(R.string.liked))
            val pager = view.findViewById<ViewPager>(R.id.viewPager)
            // FragmentPagerAdapter finds pages by position tag: the old user's pages, detached when
            // their adapter goes, are removed, else the new adapter re-attaches them.
            (pager.adapter as? FollowersFollowingPagerAdapter)?.let { old ->
                pager.adapter = null
                // commitNow runs the removals at once, before the new adapter is set below, so its
                // pages are created fresh for the new user.
                childFragmentManager.beginTransaction()
                    .apply { old.fragments.filter { it.isDetached }.forEach { remove(it) } }.commitNow()
            }
            pager.adapter = FollowersFollowingPagerAdapter(childFragmentManager, fragments, titles)
            view.findViewById<TabLayout>(R.id.tab).setupWithViewPager(view.findViewById(R.id.viewPager))
        }
    }

    override fun onClick(v: View?) {
        // Clicks before the first user arrives are ignored.
        val user = user ?: return
        // Any view not matched below, that is the following or followers count, opens the list for
        // this user with the matching tab.
        when (v?.id) {
            // The switcher gets this fragment as its listener and calls onUserSelected with the
            // chosen row.
            R.id.tvTitle -> ProfileUsersDialogFragment.newInstance(this)
                .show(childFragmentManager, ProfileUsersDialogFragment::class.java.simpleName)
            // Passing the user opens the profile form to edit it rather than create one.
            R.id.ivToolbarIcon1 -> ActivityUtils.launchCreateProfileUserActivity(requireActivity(), user)
            else -> startActivity(Intent(context, FollowersFollowingActivity::class.java)
                .putExtra("USER_ID", user.userId)
                .putExtra(FollowersFollowingActivity.SELECT_FRAGMENT,
                    if (v?.id == R.id.tvFollowers) FollowersFollowingActivity.FOLLOWERS_FRAGMENT
                    else FollowersFollowingActivity.FOLLOWING_FRAGMENT))
        }
    }

    override fun onUserSelected(userEntity: UserEntity?) {
        // A detached fragment has no activity, so the selection is dropped.
        val activity = activity ?: return
        if (userEntity == null) {
            // Null stands for the switcher's last row, which creates a new profile.
            ActivityUtils.launchCreateProfileUserActivity(activity, null)
        } else {
            // UserManager writes the current flag to the database only if the user lacks it, then
            // holds the user in memory.
            UserManager.getInstance().setCurrentUser(activity.applicationContext, userEntity)
        }
    }
}
