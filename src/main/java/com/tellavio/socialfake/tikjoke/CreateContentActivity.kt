/*
 * Lists the app's creation and settings entries in a RecyclerView and routes taps to the matching
 * screen or action. getContents builds the entries, each keyed by a view id, and the adapter
 * renders them. onClick receives taps on both the back arrow and each card, and reads the card's
 * data from its tag. handleClick then maps the entry's id to a screen launch, a rate dialog, a
 * permission request or a toast.
 */
package com.tellavio.socialfake.tikjoke

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.apprate.AppRate
import com.tellavio.socialfake.tikjoke.adapters.ContentCreationAdapter
import com.tellavio.socialfake.tikjoke.managers.PermissionManager
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.Logger
import com.tellavio.socialfake.tikjoke.utils.WrapContentLinearLayoutManager

class CreateContentActivity : AdActivity(), View.OnClickListener {

    data class ContentCreationData(val id: Int, val title: String, val description: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_content)
        /**
         * Any failure while tinting the system bars is swallowed, so the screen still builds its
         * list.
         */
        try {
            changeStatusBarColor(R.color.white)
            changeNavigationBarColor(R.color.white)
            updateSystemUIForDark(statusBar = false, navigationBar = true, excludeMargins = true)
        } catch (ignored: Exception) {
        }
        initUI()
    }

    private fun initUI() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.create)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.rvCreate).layoutManager = WrapContentLinearLayoutManager(this)
        val adapter = ContentCreationAdapter(this)
        adapter.addContents(getContents())
        findViewById<RecyclerView>(R.id.rvCreate).adapter = adapter
    }

    /**
     * List order is display order. The ids are view resource ids used only as keys that
     * handleClick matches. The app info and rate entries reuse their title string as the
     * description.
     */
    private fun getContents(): List<ContentCreationData> {
        val list = ArrayList<ContentCreationData>()

        val addPostVideoTitle = getString(R.string.add_post)
        val addPostVideoDescription = getString(R.string.create_a_video_post)
        list.add(ContentCreationData(R.id.create_post, addPostVideoTitle, addPostVideoDescription))

        val liveSimulatorTitle = getString(R.string.live_simulator)
        val liveSimulatorDescription = getString(R.string.simulate_yourself_going_live)
        list.add(ContentCreationData(R.id.live_simulator, liveSimulatorTitle, liveSimulatorDescription))

        val createLiveTitle = getString(R.string.create_live)
        val createLiveDescription = getString(R.string.create_live_for_other_users)
        list.add(ContentCreationData(R.id.create_live, createLiveTitle, createLiveDescription))

        val createUserTitle = getString(R.string.create_user)
        val createUserDescription = getString(R.string.create_fake_contact_users)
        list.add(ContentCreationData(R.id.create_user, createUserTitle, createUserDescription))

        val usersListTitle = getString(R.string.users)
        val usersListDescription = getString(R.string.list_of_all_users)
        list.add(ContentCreationData(R.id.user_list, usersListTitle, usersListDescription))

        val settingsTitle = getString(R.string.settings)
        val settingsDescription = getString(R.string.customize_your_settings)
        list.add(ContentCreationData(R.id.settings, settingsTitle, settingsDescription))

        val appInfoTitle = getString(R.string.app_info)
        val appInfoDescription = getString(R.string.app_info)
        list.add(ContentCreationData(R.id.app_info, appInfoTitle, appInfoDescription))

        val rateUsTitle = getString(R.string.rate_this_app)
        val rateUsDescription = getString(R.string.rate_this_app)
        list.add(ContentCreationData(R.id.rate_us, rateUsTitle, rateUsDescription))

        return list
    }

    override fun onClick(v: View?) {
        // If v is null, neither branch matches and nothing happens.
        when (v?.id) {
            R.id.ivBack -> onBackPressed()
            R.id.card -> {
                // The cast is safe: a card whose tag is missing or of another type is ignored.
                val creationData = v.tag as? ContentCreationData
                creationData?.let { handleClick(it) }
            }
        }
    }

    private fun handleClick(creationData: ContentCreationData) {
        // Every entry from getContents has a branch here; an id without a branch would do nothing.
        when (creationData.id) {
            R.id.create_post -> ActivityUtils.launchCreateReelsActivity(this, null)
            R.id.create_user -> ActivityUtils.launchCreateContactUserActivity(this, null)
            R.id.user_list -> ActivityUtils.launchUserListActivity(this)
            R.id.settings -> ActivityUtils.launchSettingsActivity(this)
            R.id.app_info -> ActivityUtils.launchAppInfoActivity(this)
            R.id.rate_us -> AppRate.showDialogForced(this, 1, null)
            R.id.live_simulator -> {
                // With camera access, the live screen opens at once. Otherwise only the permission
                // is requested, and this method does not open the screen after the request.
                if (PermissionManager.getInstance().isCameraPermissionAllowed(this)) {
                    ActivityUtils.launchLiveActivity(this)
                } else {
                    PermissionManager.getInstance().requestCameraPermission(this, "")
                }
            }
            // This entry only shows a toast; no screen is launched.
            R.id.create_live -> Logger.displayToast(this, getString(R.string.coming_soon))
        }
    }


}
