package com.tellavio.socialfake.tikjoke.fragments

import androidx.core.os.bundleOf

/** The "Following" tab of FollowersFollowingActivity: the same list of bot users as Followers. */
class FollowingsFragment : FollowersFragment() {

    companion object {
        @JvmStatic
        fun newInstance(userId: Long?) = FollowingsFragment().apply {
            if (userId != null) arguments = bundleOf("USER_ID" to userId)
        }
    }
}
