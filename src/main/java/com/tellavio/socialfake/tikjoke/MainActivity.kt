/*
 * Hosts the bottom-tab navigation and runs the simulated activity around it. Each destination
 * change restyles the system bars and tab bar (dark for home, light for the other tabs), shows
 * one-time tutorial dialogs and rearms the timers. Two main-thread handlers run self-rescheduling
 * loops. One raises the inbox banner with random like, message and follower counts. The other adds
 * random followers and likes to the current user while the Me tab is shown and saves the result. A
 * third private-chat timer is driven through inherited start and stop methods, and all three are
 * cancelled in onPause, so none fire while the activity is hidden.
 */
package com.tellavio.socialfake.tikjoke

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.View.OnClickListener
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.NavController.OnDestinationChangedListener
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tellavio.apprate.AppRate
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.dialogs.NewTextDialog
import com.tellavio.socialfake.tikjoke.managers.SettingsManager
import com.tellavio.socialfake.tikjoke.managers.TutorialManager
import com.tellavio.socialfake.tikjoke.managers.UserManager
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.views.InboxNotificationView

class MainActivity : BaseActivity(), OnDestinationChangedListener,
    OnClickListener, NewTextDialog.TextDialogListener {

    /**
     * The banner loop has its own handler, so that removeCallbacksAndMessages(null) in its stop
     * method clears only banner posts and never the profile loop.
     */
    private val inboxNotificationHandler = Handler(Looper.getMainLooper())
    /**
     * The setting is checked again when the post fires, because it may have been switched off
     * after the post was queued.
     */
    private val inboxNotificationRunnable = Runnable {
        if (SettingsManager.isInboxNotificationEnabled()) {
            showNotification()
        }
    }

    /**
     * This is a separate handler for the profile loop, for the same isolation reason as the banner
     * handler.
     */
    private val userProfileDynamicHandler = Handler(Looper.getMainLooper())
    private val userProfileDynamicRunnable = Runnable {
        updateUserProfileDetails()
    }

    /**
     * These ids are passed as the first argument to showTextDialog to tell the three tutorial
     * alerts apart.
     */
    companion object {
        private const val DIALOG_INBOX_ALERT = 1
        private const val DIALOG_DISCOVER_ALERT = 2
        private const val DIALOG_ME_ALERT = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initUI()
        setupAppRate()
    }

    private fun initUI() {
        val navController = findNavController(R.id.navHostFragment)
        findViewById<BottomNavigationView>(R.id.navView).setupWithNavController(navController)
        navController.addOnDestinationChangedListener(this)
        // The empty reselect listener absorbs taps on the already-selected tab, so the navigation
        // set up above is not triggered again for the same tab.
        findViewById<BottomNavigationView>(R.id.navView).setOnNavigationItemReselectedListener {

        }

        // Both views are routed to onClick, which tells them apart by view id.
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener(this)
        findViewById<InboxNotificationView>(R.id.inboxNotificationView).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // First banner shows 2 s after returning, except on the inbox tab, where banners stay off;
        // onPause cancels all three timers so none fire in the background.
        if (findViewById<BottomNavigationView>(R.id.navView).selectedItemId != R.id.navigation_inbox) {
            startInboxNotificationHandler(2000)
        }
        startUserProfileDynamicHandler(5000)
        startPrivateMessageNotificationIfNeeded()
    }

    override fun onPause() {
        super.onPause()
        stopInboxNotificationHandler()
        stopUserProfileDynamicHandler()
        stopPrivateChatHandler()
    }

    private fun setupAppRate() {
        // Sets the rating prompt thresholds (10 app opens, 5 days since install, a reminder
        // interval of 2) before checking whether the dialog should be shown now.
        AppRate.init().with(this)?.setAppOpen(10)?.setInstallDays(5)?.setRemindInterval(2)
        AppRate.showDialogIfMeetsCondition(this)
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        // Keep-screen-on is cleared on every change and added back only for home, so it never
        // carries over to other tabs. Window failures are ignored.
        try {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (_: Exception) {
        }
        // Home uses black bars, dark tab colours and the dark add icon, and lets the content
        // extend under the tab bar. Every other destination uses the white set and ends the
        // content above the bar.
        if (destination.id == R.id.navigation_home) {
            try {
                window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } catch (_: Exception) {
            }
            changeStatusBarColor(R.color.black)
            changeNavigationBarColor(R.color.black)
            updateSystemUIForDark(true, true, true)
            val itemColors = ContextCompat.getColorStateList(this, R.color.bottom_tab_selector_item_dark)
            val backgroundTint = ContextCompat.getColorStateList(this, R.color.black)
            findViewById<BottomNavigationView>(R.id.navView).setBackgroundTintList(backgroundTint)
            findViewById<BottomNavigationView>(R.id.navView).setItemTextColor(itemColors)
            findViewById<BottomNavigationView>(R.id.navView).setItemIconTintList(itemColors)
            findViewById<ImageView>(R.id.ivAdd).setImageResource(R.drawable.ic_add_icon_dark)
            applyConstraint(true)
        } else {
            changeStatusBarColor(R.color.white)
            changeNavigationBarColor(R.color.white)
            updateSystemUIForDark(false, true, true)
            val itemColors = ContextCompat.getColorStateList(this, R.color.bottom_tab_selector_item_light)
            val backgroundTint = ContextCompat.getColorStateList(this, R.color.white)
            findViewById<BottomNavigationView>(R.id.navView).setBackgroundTintList(backgroundTint)
            findViewById<BottomNavigationView>(R.id.navView).setItemTextColor(itemColors)
            findViewById<BottomNavigationView>(R.id.navView).setItemIconTintList(itemColors)
            findViewById<ImageView>(R.id.ivAdd).setImageResource(R.drawable.ic_add_icon_light)
            applyConstraint(false)
        }

        // Entering the inbox hides the banner and cancels its timer. Any other tab rearms the
        // timer for 60 s, replacing a pending post such as the 2 s one from onResume.
        if (destination.id == R.id.navigation_inbox) {
            findViewById<InboxNotificationView>(R.id.inboxNotificationView).visibility = View.GONE
            stopInboxNotificationHandler()
        } else {
            startInboxNotificationHandler(60000)
        }

        // The private-chat timer is stopped here and rearmed at the end for the new tab.
        stopPrivateChatHandler()
        when (destination.id) {
            R.id.navigation_inbox -> {
                // Each tutorial alert appears once: its flag is marked right after the dialog is
                // requested, so later visits to the tab skip it.
                if (TutorialManager.showInboxAlert) {
                    showTextDialog(
                        DIALOG_INBOX_ALERT,
                        getString(R.string.title_inbox),
                        getString(R.string.inbox_alert),
                        getString(R.string.continue_ok),
                        null,
                        null,
                        R.drawable.ic_inbox_icon,
                        this
                    )
                    TutorialManager.setInboxAlertShown()
                }
            }

            R.id.navigation_discover -> {
                if (TutorialManager.showDiscoverAlert) {
                    showTextDialog(
                        DIALOG_DISCOVER_ALERT,
                        getString(R.string.title_discovery),
                        getString(R.string.discover_alert),
                        getString(R.string.continue_ok),
                        null,
                        null,
                        R.drawable.ic_search_icon,
                        this
                    )
                    TutorialManager.setDiscoverAlertShown()
                }
            }

            R.id.navigation_me -> {
                if (TutorialManager.showMeAlert) {
                    showTextDialog(
                        DIALOG_ME_ALERT,
                        getString(R.string.title_me),
                        getString(R.string.me_alert),
                        getString(R.string.continue_ok),
                        null,
                        null,
                        R.drawable.ic_person_icon,
                        this
                    )
                    TutorialManager.setMeAlertShown()
                }
            }
        }

        stopUserProfileDynamicHandler() // close old handler
        // The loop restarts with a fresh 5 s delay; the start method decides whether the new tab
        // qualifies.
        startUserProfileDynamicHandler(5000)
        startPrivateMessageNotificationIfNeeded()
    }

    private fun startPrivateMessageNotificationIfNeeded() {
        // Only the inbox, discover and Me tabs schedule the private-chat timer, with a random
        // delay from 5000 to 15000 ms inclusive (for example 8200 ms). Home schedules nothing.
        when (findViewById<BottomNavigationView>(R.id.navView).selectedItemId) {
            R.id.navigation_inbox,
            R.id.navigation_discover,
            R.id.navigation_me -> {
                startPrivateChatHandler((5000..15000).random().toLong())
            }
        }
    }

    override fun onButtonPressed(alertId: Int, buttonId: Int) {

    }

    /**
     *  this method apply/remove margin to navhost fragment
     */
    private fun applyConstraint(isDarkMode: Boolean) {
        // Clones the root's current constraints and rewires only the nav host's bottom edge. In
        // dark mode it goes to the tab bar's bottom, so content runs behind the bar; otherwise it
        // goes to the bar's top. The !! requires the nav host fragment to exist, or a
        // NullPointerException is thrown.
        val constraintSet = ConstraintSet().apply {
            clone(findViewById<ConstraintLayout>(R.id.clRoot))
            connect(
                this@MainActivity.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.id,
                ConstraintSet.BOTTOM,
                findViewById<BottomNavigationView>(R.id.navView).getId(),
                if (isDarkMode) ConstraintSet.BOTTOM else ConstraintSet.TOP
            )
        }
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.clRoot))
    }

    /**
     * Changing the selected item makes the bar navigate through setupWithNavController, which in
     * turn runs onDestinationChanged. The switch is skipped while finishing, and any exception is
     * swallowed.
     */
    fun selectMeScreen() {
        try {
            if (!isFinishing) {
                findViewById<BottomNavigationView>(R.id.navView).selectedItemId =
                    R.id.navigation_me
            }
        } catch (_: Exception) {

        }
    }

    /**
     * Same pattern as selectMeScreen; the banner click uses it to jump to the inbox.
     */
    fun selectInboxScreen() {
        try {
            if (!isFinishing) {
                findViewById<BottomNavigationView>(R.id.navView).selectedItemId =
                    R.id.navigation_inbox
            }
        } catch (_: Exception) {

        }
    }

    private fun startInboxNotificationHandler(delay: Long) {
        // Nothing is posted when inbox notifications are disabled. Otherwise any pending post is
        // cancelled first, so at most one banner post waits on this handler.
        if (SettingsManager.isInboxNotificationEnabled()) {
            stopInboxNotificationHandler()

            try {
                inboxNotificationHandler.postDelayed(inboxNotificationRunnable, delay)
            } catch (_: Exception) {
            }
        }
    }

    private fun stopInboxNotificationHandler() {
        try {
            // Passing null to removeCallbacksAndMessages clears every pending post on this
            // handler, whatever its runnable.
            inboxNotificationHandler.removeCallbacks(inboxNotificationRunnable)
            inboxNotificationHandler.removeCallbacksAndMessages(null)
        } catch (_: Exception) {
        }
    }

    private fun startUserProfileDynamicHandler(delay: Long) {
        // Followers need the Me tab to be shown, but enabled likes alone are enough to post. For
        // example, with likes on and Me hidden, the post fires, but updateUserProfileDetails then
        // does nothing and does not repost. The loop then stays idle until the next resume or tab
        // change.
        if ((isMeFragmentVisible() && SettingsManager.isDynamicFollowersEnabled()) || SettingsManager.isDynamicLikesEnabled()) {
            stopUserProfileDynamicHandler()

            try {
                userProfileDynamicHandler.postDelayed(userProfileDynamicRunnable, delay)
            } catch (_: Exception) {
            }
        }
    }

    private fun stopUserProfileDynamicHandler() {
        try {
            userProfileDynamicHandler.removeCallbacks(userProfileDynamicRunnable)
            userProfileDynamicHandler.removeCallbacksAndMessages(null)
        } catch (_: Exception) {
        }
    }

    private fun showNotification() {
        // Likes and followers are drawn from 0..1000 and messages from 0..100, all inclusive. A
        // banner already showing accumulates them through addItemCounts; a hidden one is reset
        // through setItemCounts before being shown.
        val likes = (0..1000).random().toLong()
        val followers = (0..1000).random().toLong()

        if (SettingsManager.isInboxNotificationEnabled()) {
            val inboxMessage = (0..100).random().toLong()
            if (findViewById<InboxNotificationView>(R.id.inboxNotificationView).visibility == View.VISIBLE) {
                findViewById<InboxNotificationView>(R.id.inboxNotificationView).addItemCounts(
                    likes,
                    inboxMessage,
                    followers
                )
            } else {
                findViewById<InboxNotificationView>(R.id.inboxNotificationView).setItemCounts(
                    likes,
                    inboxMessage,
                    followers
                )
            }
            findViewById<InboxNotificationView>(R.id.inboxNotificationView).visibility = View.VISIBLE
        }

        // start again
        startInboxNotificationHandler(5000L)
    }

    private fun updateUserProfileDetails() {
        // Runs only on the Me tab. It applies each enabled increment to the current user, saves
        // once if any were applied, then schedules the next run. Leaving Me ends the chain here.
        if (isMeFragmentVisible()) {
            var userEntity = UserManager.getInstance().currentUser
            var isUpdateUser = false

            if (SettingsManager.isDynamicFollowersEnabled()) {
                userEntity = updateFollowers(userEntity)
                isUpdateUser = true
            }

            if (SettingsManager.isDynamicLikesEnabled()) {
                userEntity = updateLikes(userEntity)
                isUpdateUser = true
            }

            if (isUpdateUser) {
                DBHelper.User.updateUser(applicationContext, userEntity)
            }

            startUserProfileDynamicHandler(5000L)
        }
    }

    private fun updateFollowers(userEntity: UserEntity?): UserEntity? {
        // Adds 0..500 followers to the entity in place and returns the same object; a null entity
        // or userId 0 comes back unchanged. Example: 1200 followers plus a draw of 37 gives 1237.
        if (userEntity != null && userEntity.userId != 0L) {
            // update followers details
            val followers = (0..500).random().toLong()
            userEntity.followers = userEntity.followers + followers
        }

        return userEntity
    }

    private fun updateLikes(userEntity: UserEntity?): UserEntity? {
        // Same rule as updateFollowers, applied to the likes total.
        if (userEntity != null && userEntity.userId != 0L) {
            // update total likes details
            val likes = (0..500).random().toLong()
            userEntity.likes = userEntity.likes + likes
        }

        return userEntity
    }

    private fun isMeFragmentVisible(): Boolean {
        return findViewById<BottomNavigationView>(R.id.navView).selectedItemId ==
                R.id.navigation_me
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivAdd -> {
                ActivityUtils.launchCreateContentActivity(this)
            }

            // Clicking the banner dismisses it, stops its loop, and switches to the inbox unless
            // the inbox is already selected.
            R.id.inboxNotificationView -> {
                findViewById<InboxNotificationView>(R.id.inboxNotificationView).visibility =
                    View.GONE
                stopInboxNotificationHandler()

                if (findViewById<BottomNavigationView>(R.id.navView).selectedItemId !=
                    R.id.navigation_inbox
                ) {
                    selectInboxScreen()
                }
            }
        }
    }

    override fun onDestroy() {
        // Both handler loops are cancelled before teardown; the private-chat timer is only stopped
        // in onPause.
        stopUserProfileDynamicHandler()
        stopInboxNotificationHandler()
        super.onDestroy()
    }
}
