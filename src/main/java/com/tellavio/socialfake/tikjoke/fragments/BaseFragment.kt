/*
 * Base fragment that holds a title string, empty by default, and can open the follow-us dialog as
 * its own child.
 */
package com.tellavio.socialfake.tikjoke.fragments

import androidx.fragment.app.Fragment
import com.tellavio.socialfake.tikjoke.dialogs.FollowUsDialog

open class BaseFragment : Fragment {

    var fragmentTitle: String = ""

    constructor() : super()
    constructor(contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Any exception while creating or showing the dialog is swallowed, so the caller goes on
     * without a dialog.
     */
    protected fun showFollowUsDialog() {
        try {
            val dialog = FollowUsDialog.newInstance(1)
            dialog.show(childFragmentManager, FollowUsDialog::class.java.simpleName)
        } catch (_: Exception) {
        }
    }
}
