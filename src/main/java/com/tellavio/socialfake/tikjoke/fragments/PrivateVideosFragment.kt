/*
 * Shows the private-videos layout through BaseFragment with no logic of its own; newInstance
 * attaches a USER_ID argument only when an id is given, and otherwise leaves arguments unset.
 */
package com.tellavio.socialfake.tikjoke.fragments

import android.os.Bundle
import com.tellavio.socialfake.tikjoke.R

class PrivateVideosFragment : BaseFragment(R.layout.fragment_videos_private) {

    companion object {
        @JvmStatic
        fun newInstance(userId: Long?): PrivateVideosFragment {
            val fragment = PrivateVideosFragment()
            if (userId != null) {
                val args = Bundle().apply {
                    putLong("USER_ID", userId)
                }
                fragment.arguments = args
            }
            return fragment
        }
    }
}
