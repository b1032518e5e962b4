/*
 * Creates the liked-videos fragment, and newInstance puts the user ID in the arguments only when
 * it is non-null; otherwise the arguments stay unset.
 */
package com.tellavio.socialfake.tikjoke.fragments

import android.os.Bundle
import com.tellavio.socialfake.tikjoke.R

class LikedVideosFragment : BaseFragment(R.layout.fragment_videos_liked) {

    companion object {
        private const val ARG_USER_ID = "USER_ID"

        @JvmStatic
        fun newInstance(userId: Long?) = LikedVideosFragment()
            .apply {
                if (userId != null) {
                    val bundle = Bundle().apply {
                        putLong(ARG_USER_ID, userId)
                    }
                    this.arguments = bundle
                }
            }
    }
}
