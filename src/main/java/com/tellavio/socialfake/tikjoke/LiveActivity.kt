/*
 * Simulates a live broadcast over a camera preview, starting with a countdown and then running a
 * loop of bot-driven comments, online counts, joining users and floating likes. onCreate wires the
 * views, pauses follower generation in PlayBotEngine and observes the current user for the header.
 * Tapping tvGoLive starts a live session and the countdown runnable, which hands over to
 * commentRunnable; each comment tick pulls a PlayBotEngine live update and schedules the next
 * tick. All timed work shares one main-looper Handler, and postRunnable clears every pending
 * callback before posting, so only one runnable chain runs at a time. onDestroy restores follower
 * generation, ends the session, releases the camera and clears the handler.
 */
package com.tellavio.socialfake.tikjoke

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Facing
import com.tellavio.library.play_bot.PlayBotEngine
import com.tellavio.library.play_bot.models.LiveSessionConfig
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.adapters.LiveCommentsAdapter
import com.tellavio.socialfake.tikjoke.managers.SettingsManager
import com.tellavio.socialfake.tikjoke.managers.TutorialManager
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat
import com.tellavio.socialfake.tikjoke.utils.loadImageFromResourceCenterCropped
import com.tellavio.socialfake.tikjoke.utils.Utility
import com.tellavio.socialfake.tikjoke.utils.ViewUtils
import com.tellavio.socialfake.tikjoke.utils.WrapContentLinearLayoutManager
import com.tellavio.socialfake.tikjoke.views.LiveLikesView
import com.tellavio.socialfake.tikjoke.views.TopFadingEdgeRecyclerView

class LiveActivity : BaseActivity(), View.OnClickListener {
    /**
     * Starts from the settings value, is passed to the live session config, and is then replaced
     * by each live update's online count; showLikes reads it to decide how often likes appear.
     */
    private var online: Long = SettingsManager.getStartingLiveOnlineUsers()
    /**
     * Seconds left in the pre-live countdown; startToGoLive sets it to 3 and liveStartRunnable
     * counts it down.
     */
    private var countDown = 0
    private var maxOnline: Long = SettingsManager.getMaxLiveOnlineUsers()
    private var adapter: LiveCommentsAdapter? = null
    /**
     * Bound to the main looper, so every posted runnable can touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var currentUser: UserEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)
        try {
            // Failures here and in hideSystemUI are ignored, so the screen still opens without the
            // flag or immersive mode.
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            hideSystemUI()
        } catch (e: Exception) {
        }
        // Switched back on in onDestroy; it stays off for the whole time this screen exists.
        PlayBotEngine.setGenerateFollowersAndFollowing(false)
        initUI()
        updateUI()
        loadCurrentUser()
        if (TutorialManager.getShowGoLiveAlert()) showOneTimeAlert()
    }

    private fun showOneTimeAlert() {
        val title = getString(R.string.message)
        val message = getString(R.string.live_alert)
        showTextDialog(1, title, message, getString(R.string.continue_ok), null, null, R.drawable.ic_live_online_24, null)
        // The flag is set as soon as the dialog is requested, so the alert appears only on the
        // first visit even if it is dismissed at once.
        TutorialManager.setGoLiveAlertShown()
    }

    private fun initUI() {
        //comments
        (findViewById<View>(R.id.rvComments) as TopFadingEdgeRecyclerView).layoutManager = WrapContentLinearLayoutManager(this).also { it.stackFromEnd = true }
        adapter = LiveCommentsAdapter(this, this)
        (findViewById<View>(R.id.rvComments) as TopFadingEdgeRecyclerView).adapter = adapter

        //buttons
        findViewById<View>(R.id.ivClose1).setOnClickListener(this)
        findViewById<View>(R.id.ivClose2).setOnClickListener(this)
        findViewById<View>(R.id.ivPower).setOnClickListener(this)
        findViewById<View>(R.id.ivFlipCamera).setOnClickListener(this)
        findViewById<View>(R.id.ivLiveImage).setOnClickListener(this)
        findViewById<View>(R.id.tvGoLive).setOnClickListener(this)
        findViewById<View>(R.id.ivMore).setOnClickListener(this)
        findViewById<View>(R.id.ivHelp).setOnClickListener(this)
        findViewById<View>(R.id.ivForward).setOnClickListener(this)
        findViewById<View>(R.id.ivSmooth2).setOnClickListener(this)
    }

    private fun updateUI() {
        //set default texts
        (findViewById<View>(R.id.tvOnline) as TextView).text = "0"

    }


    override fun onResume() {
        super.onResume()
        // The camera follows the visible lifecycle: opened on resume and closed on pause.
        openCloseCamera(true)
    }

    override fun onPause() {
        openCloseCamera(false)
        super.onPause()
    }

    private fun openCloseCamera(openCamera: Boolean) {
        if (openCamera) {
            // The isOpened checks make repeated resume or pause calls harmless.
            if (!(findViewById<View>(R.id.cameraView) as CameraView).isOpened) (findViewById<View>(R.id.cameraView) as CameraView).open()
        } else {
            if ((findViewById<View>(R.id.cameraView) as CameraView).isOpened) (findViewById<View>(R.id.cameraView) as CameraView).close()
        }
    }

    private fun updateUserUI() {
        // Shows a random share between a quarter and a third of the followers. For 1200 followers
        // the range is 300..400; for 1 or 2 followers both ends are 0; zero or negative leaves the
        // old text as it is.
        fun updateNumberOfActiveFollowers(followers: Long) {
            if (followers <= 0) return
            val followersDiv4 = followers / 4
            val followersDiv3 = followers / 3
            val randomFollowers = (followersDiv4..followersDiv3).random()
            val followersText = formatNumberAsReadableFormat(randomFollowers)
            (findViewById<View>(R.id.tvActiveFollowers) as TextView).text = getString(R.string.n_followers_active_now).replace("\$n", followersText)
            ViewUtils.addDrawableToTextview(this, findViewById(R.id.tvActiveFollowers), R.drawable.user_png, 16f, 10, true, false, false, false)
        }

        if (currentUser != null) {
            (findViewById<View>(R.id.tvUsername) as TextView).text = currentUser?.userName
            // The null check comes before the non-null assertion, so the image is set only when a
            // picture exists.
            if (currentUser?.profilePic != null) ViewUtils.setImageToImageView(applicationContext, findViewById<View>(R.id.ivProfilePic) as ImageView, MediaData.ImageType.PROFILE, currentUser?.profilePic!!)
            updateNumberOfActiveFollowers(currentUser?.followers ?: 0L)
        }
    }

    private fun loadCurrentUser() {
        val currentUserLive = DBHelper.User.getCurrentUserLive(applicationContext)
        // Each emission replaces currentUser and redraws the name, picture and active-followers
        // text, so the value can change while the screen is open.
        currentUserLive?.observe(this) {
            currentUser = it
            runOnUiThread {
                updateUserUI()
            }
        }
    }

    override fun onDestroy() {
        (findViewById<LiveLikesView>(R.id.likesView)).stop()
        PlayBotEngine.setGenerateFollowersAndFollowing(true)
        PlayBotEngine.destroyLiveSession()
        try {
            openCloseCamera(false)
            (findViewById<View>(R.id.cameraView) as CameraView).destroy()
        } catch (e: Exception) {
        }
        try {
            // Passing null to removeCallbacksAndMessages drops every pending callback, which ends
            // both the countdown and the comment loop.
            removeRunnable(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    private fun switchCamera() {
        // Does nothing while the camera is closed; the ivMore button also calls this.
        if ((findViewById<View>(R.id.cameraView) as CameraView).isOpened) {
            if ((findViewById<View>(R.id.cameraView) as CameraView).facing == Facing.BACK) {
                (findViewById<View>(R.id.cameraView) as CameraView).facing = Facing.FRONT
            } else {
                (findViewById<View>(R.id.cameraView) as CameraView).facing = Facing.BACK
            }
        }
    }

    private fun postRunnable(runnable: Runnable, delay: Long) {
        // Clearing first means that posting any runnable cancels the others, so the countdown and
        // the comment loop never run at the same time.
        removeRunnable(null)
        handler.postDelayed(runnable, delay)
    }

    private fun removeRunnable(runnable: Runnable?) {
        handler.removeCallbacksAndMessages(runnable)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose1   -> finish()
            R.id.ivClose2   -> finish()
            R.id.ivLiveImage-> {}
            R.id.ivFlipCamera->switchCamera()
            R.id.ivHelp     -> {
                try {
                    // The comment list is toggled only when it has items, so an empty list is
                    // never shown.
                    val count = (findViewById<View>(R.id.rvComments) as? RecyclerView)?.adapter?.itemCount ?: 0
                    if (count > 0) (findViewById<View>(R.id.rvComments) as RecyclerView).visibility =
                            if ((findViewById<View>(R.id.rvComments) as RecyclerView).visibility == View.VISIBLE) View.GONE else View.VISIBLE
                } catch (e: Exception) {
                }
            }
            R.id.tvGoLive   -> startToGoLive()
            R.id.ivMore     -> switchCamera()
            R.id.ivForward  -> {}
            R.id.ivPower    -> finish()
        }
    }

    /**
     * With countDown at 3, the ticks show 3, 2, 1 and 0 one second apart, and the tick that shows
     * 0 calls goLive instead of posting again.
     */
    private val liveStartRunnable = object : Runnable {
        override fun run() {
            try {
                showCountDown()
                if (countDown <= 0) {
                    goLive()
                } else {
                    countDown--
                    postRunnable(this, 1000L)
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun startToGoLive() {
        // The session begins as soon as the button is tapped, before the countdown ends.
        PlayBotEngine.startNewLiveSession(LiveSessionConfig(online, maxOnline))
        countDown = 3
        findViewById<View>(R.id.clBeforeLiveContainer).visibility = View.GONE
        // The first tick runs after 100 ms, so the number 3 appears almost at once.
        postRunnable(liveStartRunnable, 100)
    }

    private fun showCountDown() {
        runOnUiThread {
            findViewById<View>(R.id.tvCountdown).visibility = View.VISIBLE
            (findViewById<View>(R.id.tvCountdown) as TextView).text = countDown.toString()
        }
    }

    private fun goLive() {
        runOnUiThread {
            findViewById<View>(R.id.tvCountdown).visibility = View.GONE
            findViewById<View>(R.id.clAfterLiveContainer).visibility = View.VISIBLE
            // Gives a three-second pause between the end of the countdown and the first comment
            // tick.
            postRunnable(commentRunnable, 3000)

        }
    }

    private val commentRunnable = object : Runnable {
        override fun run() {
            try {
                // tvNote being visible marks the first tick. That tick swaps the intro views for
                // the live views and starts the likes. Because tvNote stays hidden afterwards,
                // every later tick takes the update branch.
                if ((findViewById<View>(R.id.tvNote) as TextView).visibility == View.VISIBLE) {
                    (findViewById<View>(R.id.tvNote) as TextView).visibility = View.GONE
                    findViewById<View>(R.id.ivTikJoke).visibility = View.GONE
                    (findViewById<View>(R.id.rvComments) as TopFadingEdgeRecyclerView).visibility = View.VISIBLE
                    (findViewById<View>(R.id.ivExitToApp) as ImageView).visibility = View.VISIBLE
                    (findViewById<LiveLikesView>(R.id.likesView)).start()
                    // The update loop starts one second after the live views appear.
                    postRunnable(this, 1000)
                } else {
                    showUpdateCommentsAndOnline()
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun showUpdateCommentsAndOnline() {
        (findViewById<View>(R.id.rvComments) as TopFadingEdgeRecyclerView).post {
            try {
                val nextLiveSessionUpdate = PlayBotEngine.getLiveSessionUpdate()
                adapter?.addComments(nextLiveSessionUpdate?.newComments)
                // A missing update sets online to 0, which also stops likes until a later update
                // raises it.
                online = nextLiveSessionUpdate?.online ?: 0L
                (findViewById<View>(R.id.tvOnline) as TextView).text = Utility.formatNumberAsNumberFormat(online)
                notifyAdapter()
                nextLiveSessionUpdate?.newUsers?.let {
                    if (it.isNotEmpty())
                        // Only the last user of the update is named in the "joined" line.
                        ViewUtils.setTextSpanned(findViewById<View>(R.id.tvJoined) as TextView, it[it.size - 1].userName ?: "", getString(R.string.joined), ContextCompat.getColor(applicationContext, R.color.white))
                    addNewUserImages(it)
                }
                // When the engine gives no delay, a random 1 to 2 seconds is used; a fixed speed
                // setting overrides either value.
                val nextCommentDelay = getNextCommentDelay(nextLiveSessionUpdate?.nextCallDelay ?: (1000L..2000L).random())
                postRunnable(commentRunnable, nextCommentDelay)
            } catch (e: Exception) {
            }
        }
        showLikes()
    }

    private fun showLikes() {
        // Chance per tick: none up to 20 online, 1 in 4 below 100, 1 in 3 below 1000, 1 in 2 below
        // 5000, and a like on every tick from 5000 up.
        if (online <= 20) return
        if (online < 100) {
            if ((0..3).random() == 0) (findViewById<LiveLikesView>(R.id.likesView)).showLike()
        } else if (online < 1000) {
            if ((0..2).random() == 0) (findViewById<LiveLikesView>(R.id.likesView)).showLike()
        } else if (online < 5000) {
            if ((0..1).random() == 0) (findViewById<LiveLikesView>(R.id.likesView)).showLike()
        } else {
            (findViewById<LiveLikesView>(R.id.likesView)).showLike()
        }
    }

    private var childIndex = 0
    private fun addNewUserImages(newUsers: List<PlayUser>) {
        // Only the first two new users of each update get a picture. The moves below are posted,
        // so during one update the oldest pictures still lead and each reuse takes the next one.
        childIndex = 0
        newUsers.forEachIndexed { index, playUser ->
            if (index < 2) {
                // The container holds at most TOTAL_NEW_USER_IMAGE pictures; once it is full,
                // views are recycled rather than added.
                if ((findViewById<View>(R.id.llUserPictureContainer) as LinearLayout).childCount >= TOTAL_NEW_USER_IMAGE) {
                    // reuse the oldest picture and move it to the end
                    val oldImage = (findViewById<View>(R.id.llUserPictureContainer) as LinearLayout).getChildAt(childIndex++) as? ImageView
                    oldImage?.let { loadImageFromResourceCenterCropped(it, playUser.profilePic, R.drawable.default_user) }
                    (findViewById<View>(R.id.llUserPictureContainer) as? LinearLayout)?.post {
                        try {
                            (findViewById<View>(R.id.llUserPictureContainer) as LinearLayout).removeView(oldImage)
                            (findViewById<View>(R.id.llUserPictureContainer) as LinearLayout).addView(oldImage)
                        } catch (e: Exception) {
                        }
                    }
                } else {
                    val newImage = ShapeableImageView(this)
                    val size = ViewUtils.getPixelFromDP(applicationContext, 30f)
                    val margin = ViewUtils.getPixelFromDP(applicationContext, 4f)
                    newImage.layoutParams = LinearLayout.LayoutParams(size.toInt(), size.toInt()).apply {
                        setMargins(0, 0, margin.toInt(), 0)
                    }
                    // A corner radius of half the 30dp size turns the square image into a circle.
                    newImage.shapeAppearanceModel = newImage.shapeAppearanceModel.toBuilder().setAllCorners(CornerFamily.ROUNDED, size / 2).build()
                    loadImageFromResourceCenterCropped(newImage, playUser.profilePic, R.drawable.default_user)
                    (findViewById<View>(R.id.llUserPictureContainer) as LinearLayout).addView(newImage)
                }
                // Keeps the reuse index within the container's child count.
                childIndex %= TOTAL_NEW_USER_IMAGE
            }
        }
    }

    private fun getNextCommentDelay(delay: Long): Long {
        // Speed 0 is the slowest (4 to 6 seconds) and 4 the fastest (0.5 to 1 second). Any other
        // value, including 2, keeps the delay passed in from the engine.
        when (SettingsManager.getLiveCommentSpeed()) {
            0 -> return (4000L..6000L).random()
            1 -> return (2000L..4000L).random()
            3 -> return (1000L..2000L).random()
            4 -> return (500L..1000L).random()
        }
        return delay
    }

    private fun notifyAdapter() {
        synchronized((findViewById<View>(R.id.rvComments) as TopFadingEdgeRecyclerView)) {
            (findViewById<View>(R.id.rvComments) as TopFadingEdgeRecyclerView).post {
                try {
                    // Posted work can run after finish(), so it stops here rather than touching a
                    // closing screen.
                    if (isFinishing) return@post
                    adapter?.notifyDataSetChanged()
                    val lastIndex = (adapter?.itemCount ?: 0) - 1
                    // Scrolls only when there are at least two items, and moves to the newest
                    // comment.
                    if (lastIndex > 0) (findViewById<View>(R.id.rvComments) as TopFadingEdgeRecyclerView).smoothScrollToPosition(lastIndex)
                } catch (e: Exception) {
                }
            }
        }
    }

    companion object {
        /**
         * Maximum number of joined-user pictures shown in the row at once.
         */
        const val TOTAL_NEW_USER_IMAGE = 4
    }
}
