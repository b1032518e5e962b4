/*
 * Runs a simulated live-stream screen for one stored live item. The item is observed from the
 * database by id, and each emission fills the header, likes and media, then restarts a
 * PlayBotEngine session. The session is polled by commentRunnable on a main-thread handler. The
 * first tick reveals the comment list and starts the likes animation. Later ticks pull new
 * comments, the online count, joined users, avatars, random likes and gifts, then reschedule
 * themselves after a delay chosen by a setting. onResume and onPause start and stop both the
 * session and the activity-hosted video, and postRunnable clears every pending callback first, so
 * at most one tick is queued.
 */
package com.tellavio.socialfake.tikjoke.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.tellavio.library.play_bot.PlayBotEngine
import com.tellavio.library.play_bot.models.LiveSessionConfig
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.library.play_bot.models.PlayUserComment
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.UserLiveActivity
import com.tellavio.socialfake.tikjoke.adapters.LiveCommentsAdapter
import com.tellavio.socialfake.tikjoke.dialogs.PostCommentsDialogFragment
import com.tellavio.socialfake.tikjoke.managers.SettingsManager
import com.tellavio.socialfake.tikjoke.model.Gift
import com.tellavio.socialfake.tikjoke.model.LiveItem
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.GlideScaleMode
import com.tellavio.socialfake.tikjoke.utils.Utility
import com.tellavio.socialfake.tikjoke.utils.ViewUtils
import com.tellavio.socialfake.tikjoke.utils.WrapContentLinearLayoutManager
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat
import com.tellavio.socialfake.tikjoke.utils.loadImageFromResourceCenterCropped
import com.tellavio.socialfake.tikjoke.utils.setTextOrHide
import com.tellavio.socialfake.tikjoke.views.LiveTouchLikesView
import kotlinx.android.synthetic.main.fragment_user_live_view.*

class UserLiveViewFragment : BaseFragment(R.layout.fragment_user_live_view), View.OnClickListener, PostCommentsDialogFragment.DismissListener, LiveTouchLikesView.OnLikedListener {
    // newInstance stores the id under "LIVE_ITEM_ID", the same key onViewCreated reads back.
    companion object {
        /**
         * Largest number of avatar views kept in llUserPictureContainer; once reached, an existing
         * view is reused instead of a new one being added.
         */
        const val TOTAL_NEW_USER_IMAGE = 2

        fun newInstance(userLiveId: Long): UserLiveViewFragment {
            val fragment = UserLiveViewFragment()
            val args = Bundle()
            args.putLong("LIVE_ITEM_ID", userLiveId)
            fragment.arguments = args
            return fragment
        }
    }

    // Set by the database observer and null until its first emission, so every read goes through
    // safe calls.
    private var userLiveItem: LiveItem? = null
    // URL handed to the activity's player; setData sets it to null when the live item is an image.
    private var userLiveUrl: String? = null

    // Latest online count; it picks the tier used by showLikes and receiveGifts.
    private var watching: Long = 0
    // Index of the avatar child reused once the container is full; addNewUserImages reduces it
    // modulo TOTAL_NEW_USER_IMAGE.
    private var childIndex = 0

    private var adapter: LiveCommentsAdapter? = null
    // Running like total shown in tvLikes; setData resets it from the entity and updateLikes adds
    // to it.
    private var likes: Long = 0

    // Bound to the main looper so every posted tick touches views on the UI thread.
    private val handler = Handler(Looper.getMainLooper())
    private val commentRunnable = object : Runnable {
        override fun run() {
            try {
                // While the list is still invisible, the tick shows it, starts the likes animation
                // and comes back in one second; every later tick does the update work. An
                // exception in this branch ends the loop, because nothing is rescheduled.
                if (rvComments.visibility == View.INVISIBLE) {
                    rvComments.visibility = View.VISIBLE
                    likesView.start()
                    postRunnable(this, 1000)
                } else {
                    showUpdateCommentsAndOnline()
                }
            } catch (ignore: Exception) {
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getLong falls back to 0 when the key is absent, so liveItemId is null only when there
        // are no arguments; initUI runs first so the adapter exists before the observer fires.
        val liveItemId = arguments?.getLong("LIVE_ITEM_ID")
        initUI()
        loadUserLiveItem(liveItemId)
    }

    // The LiveData is tied to viewLifecycleOwner, and every emission, including later edits to the
    // row, reruns setData and startLive, which restarts the session.
    private fun loadUserLiveItem(userLiveId: Long?) {
        if (userLiveId != null && context != null)
            DBHelper.UserLive.getUserLiveDataLive(context!!, userLiveId)
                    .observe(viewLifecycleOwner) {
                        userLiveItem = it
                        activity?.runOnUiThread { setData(); startLive() }
                    }
    }

    private fun initUI() {
        // stackFromEnd keeps the newest comments at the bottom, next to the input field.
        rvComments.layoutManager = WrapContentLinearLayoutManager(requireContext()).apply { stackFromEnd = true }
        adapter = LiveCommentsAdapter(requireContext(), (activity as? UserLiveActivity)?.currentUser, this)
        rvComments.adapter = adapter

        tvFollow.setOnClickListener(this)
        tvUsername.setOnClickListener(this)
        ivProfilePic.setOnClickListener(this)
        tvOnline.setOnClickListener(this)
        ivClose2.setOnClickListener(this)
        ivSendComment.setOnClickListener(this)
        clRose.setOnClickListener(this)
        liveTouchLikeView.setOnLikedListener(this)

        // A long press opens the editor for this live with its ids; returning false leaves the
        // event unconsumed.
        clRoot.setOnLongClickListener {
            userLiveItem?.userLiveEntity?.let {
                ActivityUtils.launchCreateUserLiveActivity(activity, it.userLiveId, it.refUserId, null)
            }
            false
        }

        // Non-empty text swaps the action row for the send button; clShare becomes INVISIBLE
        // rather than GONE, so its space is kept.
        etAddComment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.isEmpty() == true) {
                    ivSendComment.visibility = View.GONE
                    clMultiGroup.visibility = View.VISIBLE
                    clRose.visibility = View.VISIBLE
                    clGift.visibility = View.VISIBLE
                    clShare.visibility = View.VISIBLE
                } else {
                    ivSendComment.visibility = View.VISIBLE
                    clMultiGroup.visibility = View.GONE
                    clRose.visibility = View.GONE
                    clGift.visibility = View.GONE
                    clShare.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun setData() {
        val userLiveEntity = userLiveItem?.userLiveEntity
        val displayName = userLiveItem?.userDisplayName
        setTextOrHide(tvUsername, displayName)
        ViewUtils.showVerifiedIcon(context, userLiveItem?.isUserVerified == true, tvUsername)

        tvOnline?.text = userLiveEntity?.watchingCount?.formatNumberAsReadableFormat()
        // The total is reset from the entity, and updateLikes(0) only renders it without adding
        // anything.
        likes = userLiveEntity?.likesCount ?: 0
        updateLikes(0)

        // Falls back to the default avatar when setImageToImageView reports that it did not set an
        // image.
        if (!ViewUtils.setImageToImageView(context, ivProfilePic, MediaData.ImageType.PROFILE, userLiveItem?.userDisplayImage))
            ivProfilePic.setImageResource(R.drawable.default_user)

        // An image live loads liveVideoUrl itself into ivLive and clears userLiveUrl. A video
        // live, or a missing entity, shows the thumbnail fit-center and keeps the URL for the
        // player.
        if (userLiveEntity?.isVideo == false) {
            ViewUtils.setImageToImageView(context, ivLive, MediaData.ImageType.REEL_VIDEO, userLiveEntity.liveVideoUrl)
            ivLive.visibility = View.VISIBLE
            userLiveUrl = null
        } else {
            ViewUtils.setImageToImageView(context, ivLive, MediaData.ImageType.VIDEO_THUMB, userLiveEntity?.liveVideoThumbUrl, GlideScaleMode.FIT_CENTER)
            ivLive.visibility = View.VISIBLE
            userLiveUrl = userLiveEntity?.liveVideoUrl
        }

        // When hidden, playback is left to onResume, which calls restartVideo.
        if (isFragmentVisible()) {
            playVideoWhenReady()
        }
    }

    // Destroys any previous session first, so repeated emissions or resumes do not stack sessions;
    // for example, watchingCount 120 gives LiveSessionConfig(120, 121).
    private fun startLive() {
        if (isFragmentVisible()) {
            stopLive()

            watching = userLiveItem?.userLiveEntity?.watchingCount ?: 0
            PlayBotEngine.startNewLiveSession(LiveSessionConfig(watching, watching + 1))

            // The welcome line is added only to an empty list, so restarts do not repeat it.
            if (adapter?.itemCount == 0) {
                adapter?.addComments(ArrayList(listOf(PlayUserComment(-1, getString(R.string.welcome_to_tikjoke_live), PlayUserComment.CommentType.COMMENT))))
            }

            postRunnable(commentRunnable, 100)
        }
    }

    private fun stopLive() {
        PlayBotEngine.destroyLiveSession()
    }

    // removeRunnable(null) drops every callback and message on this handler, not just the given
    // runnable, which keeps a single tick pending.
    private fun postRunnable(runnable: Runnable, delay: Long) {
        removeRunnable(null)
        handler.postDelayed(runnable, delay)
    }

    // A null token makes removeCallbacksAndMessages remove everything queued on the handler.
    private fun removeRunnable(runnable: Runnable?) {
        handler.removeCallbacksAndMessages(runnable)
    }

    // When hidden, nothing reschedules, and the loop resumes only through startLive. showLikes
    // runs at once, before the posted block, so it uses the previous watching value.
    private fun showUpdateCommentsAndOnline() {
        if (isFragmentVisible()) {
            rvComments.post {
                try {
                    val liveSessionUpdate = PlayBotEngine.getLiveSessionUpdate()
                    adapter?.addComments(liveSessionUpdate?.newComments)

                    // A null update sets watching to 0, which falls below every likes and gifts
                    // tier.
                    watching = liveSessionUpdate?.online ?: 0
                    tvOnline.text = Utility.formatNumberAsNumberFormat(watching)

                    notifyAdapter()

                    // The joined banner names the last user of the batch; addNewUserImages is also
                    // called for an empty batch, where its loop does nothing.
                    liveSessionUpdate?.newUsers?.let { newUsers ->
                        if (newUsers.isNotEmpty())
                            ViewUtils.setTextSpanned(tvJoined, newUsers[newUsers.size - 1].userName.orEmpty(), getString(R.string.joined), ContextCompat.getColor(requireContext(), R.color.white))
                        addNewUserImages(newUsers)
                    }

                    // The engine's delay, or a random 1000–2000 ms, is used only when the speed
                    // setting does not override it.
                    var nextCallDelay = liveSessionUpdate?.nextCallDelay ?: (1000L..2000L).random()
                    nextCallDelay = getNextCommentDelay(nextCallDelay)
                    postRunnable(commentRunnable, nextCallDelay)

                    // Runs after rescheduling, using the watching value just updated above.
                    receiveGifts(liveSessionUpdate?.newUsers)
                } catch (ignore: Exception) {
                }
            }

            showLikes()
        }
    }

    // Nothing happens at 2 viewers or fewer. From 3 to 19 there is a one-in-two chance of 0 or 1
    // like. At 150 viewers, 3 to 10 likes are added. From 5000 up, the view's limit is raised to
    // 15.
    private fun showLikes() {
        when {
            watching > 2 && watching < 20 -> {
                if ((0..1).random() == 0) {
                    val likes = (0..1).random()
                    likesView.showLike(likes)
                    updateLikes(likes.toLong())
                }
            }
            watching >= 20 && watching < 50 -> {
                val likes = (0..3).random()
                likesView.showLike(likes)
                updateLikes(likes.toLong())
            }
            watching >= 50 && watching < 100 -> {
                val likes = (2..5).random()
                likesView.showLike(likes)
                updateLikes(likes.toLong())
            }
            watching >= 100 && watching < 1000 -> {
                val likes = (3..10).random()
                likesView.showLike(likes)
                updateLikes(likes.toLong())
            }
            watching >= 1000 && watching < 5000 -> {
                val likes = (5..12).random()
                likesView.showLike(likes)
                updateLikes(likes.toLong())
            }
            watching >= 5000 -> {
                likesView.setMaxLikeViewCount(15)
                val likes = (10..20).random()
                likesView.showLike(likes)
                updateLikes(likes.toLong())
            }
        }
    }

    // (0..100) holds 101 values, so "< 20" fires with 20/101 odds, and the odds rise by tier. At
    // 20 viewers or fewer there is never a gift; from 5000 up there is one on every tick.
    private fun receiveGifts(users: List<PlayUser>?) {
        when {
            watching > 20 && watching < 50 -> {
                if ((0..100).random() < 20)
                    startReceiveGift(users)
            }
            watching >= 50 && watching < 100 -> {
                if ((0..100).random() < 30)
                    startReceiveGift(users)
            }
            watching >= 100 && watching < 300 -> {
                if ((0..100).random() < 40)
                    startReceiveGift(users)
            }
            watching >= 300 && watching < 500 -> {
                if ((0..100).random() < 50)
                    startReceiveGift(users)
            }
            watching >= 500 && watching < 1000 -> {
                if ((0..100).random() < 60)
                    startReceiveGift(users)
            }
            watching >= 1000 && watching < 2000 -> {
                if ((0..100).random() < 70)
                    startReceiveGift(users)
            }
            watching >= 2000 && watching < 3000 -> {
                if ((0..100).random() < 80)
                    startReceiveGift(users)
            }
            watching >= 3000 && watching < 5000 -> {
                if ((0..100).random() < 90)
                    startReceiveGift(users)
            }
            watching >= 5000 -> {
                startReceiveGift(users)
            }
        }
    }

    private fun startReceiveGift(users: List<PlayUser>?) {
        // On a zero roll the gift is sent without calling incrementGiftCount. Otherwise it is sent
        // only if incrementGiftCount returns false. A null or empty user list sends nothing.
        if ((0..1).random() == 0 || !giftReceiveView.incrementGiftCount())
            users?.takeIf { it.isNotEmpty() }?.random()?.let {
                giftReceiveView.sendGift(Gift("sent Rose", 1), it)
            }
    }

    private fun updateLikes(like: Long) {
        // Keeps the total below Int.MAX_VALUE so the toInt() used as the plural quantity cannot
        // overflow; an addition that would reach it is dropped, and the text stays unchanged.
        if (likes + like < Int.MAX_VALUE) {
            likes += like
            val likeText: String = resources.getQuantityString(R.plurals.n_likes, likes.toInt(), likes.formatNumberAsReadableFormat())
            tvLikes.text = likeText
        }
    }

    // Only the first user of each batch is used (i < 1). Below the limit, a new 26dp round avatar
    // with a 4dp end margin is appended. At the limit, the child at childIndex gets the new
    // picture and is moved to the end; for example, [A, B] with index 0 becomes [B, A], with A
    // showing the new user.
    private fun addNewUserImages(users: List<PlayUser>) {
        context?.let { ctx ->
            for (i in users.indices) {
                if (i < 1) {
                    if (llUserPictureContainer.childCount >= TOTAL_NEW_USER_IMAGE) {
                        // Reuse the picture at childIndex for the new user and move it to the end
                        val child = llUserPictureContainer.getChildAt(childIndex)
                        val imageView = child as? ImageView
                        imageView?.let { loadImageFromResourceCenterCropped(it, users[i].profilePic, R.drawable.default_user) }
                        llUserPictureContainer?.post {
                            try {
                                llUserPictureContainer.removeView(imageView)
                                llUserPictureContainer.addView(imageView)
                            } catch (ignore: Exception) {
                            }
                        }
                    } else {
                        val imageView = ShapeableImageView(ctx)

                        val sideSize = ViewUtils.getPixelFromDP(ctx, 26F)
                        val margin = ViewUtils.getPixelFromDP(ctx, 4F)

                        val layoutParams = LinearLayout.LayoutParams(sideSize.toInt(), sideSize.toInt())
                        layoutParams.setMargins(0, 0, margin.toInt(), 0)

                        imageView.layoutParams = layoutParams
                        // A corner radius of half the side turns the square view into a circle.
                        imageView.shapeAppearanceModel = imageView.shapeAppearanceModel.toBuilder().setAllCorners(CornerFamily.ROUNDED, sideSize.div(2)).build()

                        loadImageFromResourceCenterCropped(imageView, users[i].profilePic, R.drawable.default_user)

                        llUserPictureContainer.addView(imageView)
                    }

                    childIndex %= TOTAL_NEW_USER_IMAGE
                }
            }
        }
    }

    // Settings 0, 1, 3 and 4 map to fixed random ranges; for example, 4 gives 500–1000 ms. Setting
    // 2 or any other value keeps the delay passed in.
    private fun getNextCommentDelay(defaultDelay: Long): Long {
        return when (SettingsManager.getLiveCommentSpeed()) {
            0 -> (4000L..6000L).random()
            1 -> (2000L..4000L).random()
            3 -> (1000L..2000L).random()
            4 -> (500L..1000L).random()
            else -> defaultDelay
        }
    }

    // Refreshes the whole list, then scrolls to the last item; takeIf skips the scroll when the
    // last index is 0. isRemoving stops the update while the fragment is being removed.
    private fun notifyAdapter() {
        synchronized(rvComments) {
            rvComments.post {
                try {
                    if (!isRemoving) {
                        adapter?.notifyDataSetChanged()
                        adapter?.itemCount?.minus(1)?.takeIf { it > 0 }?.let { rvComments.smoothScrollToPosition(it) }
                    }
                } catch (ignore: Exception) {
                }
            }
        }
    }

    private fun isFragmentVisible(): Boolean {
        return try {
            // All three flags must hold; if reading them throws, the fragment counts as visible.
            isMenuVisible && isVisible && isResumed
        } catch (e: Exception) {
            true
        }
    }

    //region VideoPlayer
    // <editor-fold desc="VideoPlayer">
    override fun onPause() {
        // Pauses the shared player and destroys the session; a tick that is already queued then
        // finds the fragment hidden and does not reschedule.
        pauseVideo()
        stopLive()
        super.onPause()
    }

    override fun onResume() {
        restartVideo()
        // startLive checks visibility itself and restarts the session and the tick loop.
        startLive()
        super.onResume()
    }

    private fun setArtwork(drawable: Drawable, playerView: StyledPlayerView) {
        playerView.setUseArtwork(true)
        playerView.defaultArtwork = drawable
    }

    private fun prepareVideoPlayer() {
    }

    // Only delegates to restartVideo; it is also the entry used after a dialog is dismissed.
    private fun playVideoWhenReady() {
        restartVideo()
    }

    // Playback belongs to the host activity; this fragment passes its container, thumbnail view
    // and URL, and only for a video live.
    private fun restartVideo() {
        val userLiveEntity = userLiveItem?.userLiveEntity
        if (userLiveEntity?.isVideo == true) {
            (activity as? UserLiveActivity)?.addAndPlayVideo(videoContainer, ivLive, userLiveUrl)
        }
    }

    private fun pauseVideo() {
        (activity as? UserLiveActivity)?.pauseVideo()
    }

    private fun isVideoPlaying(): Boolean {
        return (activity as? UserLiveActivity)?.isVideoPlaying() == true
    }

    private fun releasePlayer() {
    }
    // </editor-fold>
    //endregion

    override fun onClick(v: View?) {
        // Taps on ivLive and videoContainer are matched but deliberately do nothing.
        when (v?.id) {
            R.id.tvFollow -> followUser()
            R.id.ivClose2 -> {
                activity?.finish()
            }
            R.id.tvUsername, R.id.ivProfilePic -> {
                // Opens the profile of the live item's owner, not of the current user.
                userLiveItem?.let { ActivityUtils.launchUserProfileActivity(activity, it.userId) }
            }
            R.id.ivLive, R.id.videoContainer -> {}
            R.id.clRose -> {
                (activity as? UserLiveActivity)?.currentUser?.let { giftReceiveView.sendGift(Gift("sent Rose", 1), it) }
            }
            R.id.ivSendComment -> {
                sendComment(etAddComment.text?.toString())
                // Clearing the field fires the text watcher, which restores the action row and
                // hides the send button.
                etAddComment.setText("")
                Utility.hideKeyboard(activity, etAddComment)
            }
        }
    }

    // The send button is visible only for non-empty text, so the comment is added locally with id
    // -2, apart from the -1 welcome line.
    private fun sendComment(text: String?) {
        text?.let {
            adapter?.addComment(PlayUserComment(-2, it, PlayUserComment.CommentType.COMMENT))
            adapter?.let { recyclerAdapter ->
                val lastPosition = recyclerAdapter.itemCount - 1
                recyclerAdapter.notifyItemInserted(lastPosition)
            }
        }
    }

    private fun followUser() {
        // Marks the live owner as followed through DBHelper, passing true.
        userLiveItem?.userId?.let { DBHelper.User.followUser(context, it, true) }
    }

    // Stops the animations and the gift view, turns follower generation back on in the engine, and
    // clears all handler callbacks so no tick reaches the destroyed views.
    override fun onDestroyView() {
        releasePlayer()
        likesView.stop()
        liveTouchLikeView.stop()
        giftReceiveView.destroy()
        PlayBotEngine.setGenerateFollowersAndFollowing(true)
        try {
            removeRunnable(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroyView()
    }

    // Restarts the video when a comments dialog closes.
    override fun onDialogDismissed() {
        playVideoWhenReady()
    }

    // A tap on the like area shows a single like, with true passed as the second argument, and
    // adds one to the total.
    override fun onLiked() {
        likesView.showLike(1, true)
        updateLikes(1)
    }
}
