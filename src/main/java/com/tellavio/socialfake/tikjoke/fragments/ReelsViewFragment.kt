/*
 * Shows one stored reel, picked by the id given to newInstance, and keeps the screen in step with
 * the database. Each emission of the reel's live data replaces reelsData and reruns setData.
 * setData fills the texts, counts, avatar, like tint and spinning album cover, then shows either a
 * still image or a looping video. One ExoPlayer is built lazily, fed by prepare only when the file
 * changes, and played or paused by menu visibility, the lifecycle and the comments dialog. Mute
 * state and volume sit in the companion, so they carry over between all instances.
 */
package com.tellavio.socialfake.tikjoke.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.imageview.ShapeableImageView
import com.tellavio.socialfake.tikjoke.MainActivity
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.dialogs.PostCommentsDialogFragment
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.model.Reels
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.AppUtils
import com.tellavio.socialfake.tikjoke.utils.ImageHelper
import com.tellavio.socialfake.tikjoke.utils.ViewUtils
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat
import com.tellavio.socialfake.tikjoke.utils.loadImageFromPath
import com.tellavio.socialfake.tikjoke.utils.setTextOrHide
import com.tellavio.socialfake.tikjoke.utils.setVisibleInvisible
import com.tellavio.socialfake.tikjoke.views.MusicNoteView

class ReelsViewFragment : BaseFragment(R.layout.fragment_reel_view), View.OnClickListener, PostCommentsDialogFragment.DismissListener {
    /**
     * Latest value from the live data. It is null until the first emission, so every bind reads
     * through it with null checks.
     */
    private var reelsData : Reels? = null
    /**
     * Null until getPlayer builds it, and set back to null by releasePlayer. Every player call
     * uses ?. so it does nothing while no player exists.
     */
    private var simplePlayer: SimpleExoPlayer? = null
    /**
     * URL of the file last handed to prepare. setData compares against it to avoid reloading the
     * same video.
     */
    private var reelUrl : String? = null
    private var previousTapTime: Long = 0
    /**
     * Built in onCreate, before initUI attaches the touch listener that feeds it events.
     */
    private lateinit var gestureDetector: GestureDetector

    companion object {
        /**
         * Shared by all reels. It stays 0 until prepare sees a player with a nonzero volume.
         */
        private var currentVolume = 0f
        /**
         * Starts true, so reels begin silent. playVideoWhenReady reapplies it to each reel, so one
         * tap to unmute carries on to the next reel.
         */
        private var isMuted = true
        const val DOUBLE_TAP_DELAY = 300L

        /**
         * Stores the id under the same key that onViewCreated reads back.
         */
        fun newInstance(reelId : Long): ReelsViewFragment {
            val fragment = ReelsViewFragment()
            val args = Bundle()
            args.putLong("REEL_DATA_ID", reelId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gestureDetector = GestureDetector(context, gestureListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null only when the fragment has no arguments. An absent key in a present bundle reads as
        // 0.
        val reelsId = arguments?.getLong("REEL_DATA_ID")
        // Listeners are wired before data arrives, so they exist by the first bind. They read
        // reelsData at click time.
        initUI()
        loadReelData(reelsId)
    }

    private fun loadReelData(reelId : Long?) {
        // With a null id nothing is observed, and the screen stays as the layout left it.
        reelId?.let { id ->
            val liveReelData = DBHelper.Reels.getReelDataLive(context, id)
            // Tied to viewLifecycleOwner, so emissions stop once the view is destroyed, and
            // requireView in setData has a view. The first emission binds the screen, and later
            // ones (likes, comments) rebind it.
            liveReelData?.observe(viewLifecycleOwner) {
                this.reelsData = it
                activity?.runOnUiThread {
                    setData()
                }
            }
        }
    }

    // Keeps the album cover spinning by re-posting itself as the end action
    var rotationRunnable: Runnable = object : Runnable {
        override fun run() {
            // Stops the endless rotation loop once the fragment is no longer attached or is being
            // removed.
            if (isAdded && !isRemoving) {
                view?.findViewById<RelativeLayout>(R.id.rlAlbumView)?.animate()
                    ?.rotationBy(360f)
                    ?.withEndAction(this)
                    ?.setDuration(5000)?.setInterpolator(LinearInterpolator())?.start()
            }
        }
    }

    private fun initUI() {
        requireView().findViewById<AppCompatImageView>(R.id.ivFollow).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvAccount).setOnClickListener(this)
        requireView().findViewById<ShapeableImageView>(R.id.ivProfilePic).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivViewLike).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivViewComment).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvComment).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivShare).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvShare).setOnClickListener(this)
        // Every touch on the options area is passed to the detector, which turns taps into mute
        // toggles and double taps into likes.
        requireView().findViewById<ConstraintLayout>(R.id.clOptionsContainer).setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }
        // A long press opens the create-reel screen with the current entity. It does nothing
        // before the first emission.
        requireView().findViewById<ConstraintLayout>(R.id.clOptionsContainer).setOnLongClickListener {
            reelsData?.reelsEntity?.let {
                ActivityUtils.launchCreateReelsActivity(activity, it)
            }
            false
        }
    }

    /**
     * Rebinds the whole screen from reelsData. It runs on every emission, so it must be repeatable
     * without restarting a playing video.
     */
    private fun setData() {
        val reelsEntity = reelsData?.reelsEntity
        // The let keeps a missing name as null instead of the text "@null".
        setTextOrHide(requireView().findViewById(R.id.tvAccount), reelsData?.userDisplayName?.let { "@${it}" })
        setTextOrHide(requireView().findViewById(R.id.tvVideoDescription), reelsEntity?.reelDescription)
        setTextOrHide(requireView().findViewById(R.id.tvMusicTitle), reelsEntity?.musicCoverTitle)
        ViewUtils.showVerifiedIcon(context, reelsData?.isUserVerified ?: false, requireView().findViewById(R.id.tvAccount))

        requireView().findViewById<AppCompatTextView>(R.id.tvComment)?.text = reelsData?.let { formatNumberAsReadableFormat(it.totalCommentsCount) }
        requireView().findViewById<AppCompatTextView>(R.id.tvLike)?.text = reelsEntity?.let { formatNumberAsReadableFormat(it.likesCount) }
        val shareCount = reelsEntity?.shareCount ?: 0L
        // No shares shows the share label instead of a number. For example 0 shows the label,
        // while 1500 goes through formatNumberAsReadableFormat.
        requireView().findViewById<AppCompatTextView>(R.id.tvShare)?.text = if(shareCount == 0L) getString(R.string.share) else formatNumberAsReadableFormat(shareCount)
        // The call returns whether an image was set. On false the avatar falls back to the default
        // picture.
        ViewUtils.setImageToImageView(context, requireView().findViewById(R.id.ivProfilePic), MediaData.ImageType.PROFILE, reelsData?.userDisplayImage).apply {
            if(!this){
                requireView().findViewById<ShapeableImageView>(R.id.ivProfilePic).setImageResource(R.drawable.default_user)
            }
        }
        // Elvis binds tighter than ||, so this is (following ?: false) || (profile user ?: false).
        // The follow button hides when either one is true.
        val hideFollowButton = reelsData?.isFollowingThisUser ?: false || reelsData?.isProfileUser ?: false
        setVisibleInvisible(requireView().findViewById(R.id.ivFollow), !hideFollowButton)

        // Tinted from the stored flag on every emission, so the database state overrides any
        // earlier local tint.
        val youLiked = reelsData?.reelsEntity?.youLiked ?: false
        if(youLiked) {
            ViewUtils.setTintToImageVector(
                requireView().findViewById(R.id.ivViewLike),
                ContextCompat.getColor(
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewLike).context,
                    R.color.tiktok_red
                )
            )
        }else{
            ViewUtils.setTintToImageVector(
                requireView().findViewById(R.id.ivViewLike),
                ContextCompat.getColor(
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewLike).context,
                    R.color.white
                )
            )
        }

        // The album cover shows and spins, with the music notes running, only when an image could
        // be set. Otherwise the cover is hidden and the notes stop.
        ViewUtils.setImageToImageView(context, requireView().findViewById(R.id.ivAlbumView), MediaData.ImageType.ALBUM, reelsEntity?.musicCoverImageLink)
            .apply {
                if (this) {
                    requireView().findViewById<RelativeLayout>(R.id.rlAlbumView).visibility = View.VISIBLE
                    startAlbumRotation()
                    requireView().findViewById<MusicNoteView>(R.id.musicNoteView).start()
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rlAlbumView).clearAnimation()
                    requireView().findViewById<RelativeLayout>(R.id.rlAlbumView).visibility = View.INVISIBLE
                    requireView().findViewById<MusicNoteView>(R.id.musicNoteView).stop()
                }
            }
            // A TextView runs a marquee only while it is selected. Setting it on every bind keeps
            // a marquee title scrolling.
            requireView().findViewById<AppCompatTextView>(R.id.tvMusicTitle).isSelected = true

        if(reelsEntity?.reelType == ReelsEntity.ReelType.IMAGE) {
            // Image reels resolve their file path with the REEL_VIDEO image type, the same as any
            // reel file.
            val filePath = ImageHelper.getFilePath(context, reelsEntity.reelUrl, null, MediaData.ImageType.REEL_VIDEO, false)
            loadImageFromPath(requireView().findViewById(R.id.ivReel), filePath)
            // Pauses any video left over from an earlier emission before the player view is
            // hidden.
            pauseVideo()
            requireView().findViewById<View>(R.id.pvReel).visibility = View.GONE
            requireView().findViewById<View>(R.id.ivReel).visibility = View.VISIBLE
        }else{
            requireView().findViewById<View>(R.id.pvReel).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.ivReel).visibility = View.GONE
            // Attaches the lazily built player on every bind. With no context getPlayer returns
            // null, and nothing plays.
            requireView().findViewById<PlayerView>(R.id.pvReel).player = getPlayer()
            // This runs again on each database emission (a like, a comment): only a new file is
            // prepared, so the playing video goes on where it is.
            if (reelUrl != reelsEntity?.reelUrl || simplePlayer?.mediaItemCount == 0) {
                // The mediaItemCount 0 case covers a player rebuilt after releasePlayer. It holds
                // no item even though reelUrl still matches, so it must be prepared again.
                reelUrl = reelsEntity?.reelUrl
                reelUrl?.let {
                    prepare(it)
                }
            }
        }
    }

    /**
     * One full turn every 5000 ms at constant speed. rotationRunnable then starts the next turn,
     * so the cover keeps spinning.
     */
    private fun startAlbumRotation() {
        requireView().findViewById<RelativeLayout>(R.id.rlAlbumView).animate().rotationBy(360f)
            .withEndAction(rotationRunnable)?.setDuration(5000)
            ?.setInterpolator(LinearInterpolator())?.start()
    }

    /**
     * Loads the file into the current player and loops it. Nothing happens if no player exists
     * yet.
     */
    private fun prepare(reelFile: String) {
        val mediaItem = MediaItem.fromUri(reelFile)
        simplePlayer?.let {
            it.setMediaItem(mediaItem)
            it.prepare()
            it.repeatMode = Player.REPEAT_MODE_ALL
            // Captured only while the player is not muted (a new player, or one whose file changed
            // while sound was on), so unmuting restores its own volume and not 0.
            if (it.volume > 0f) currentVolume = it.volume
            // Starts playback only for the shown reel and reapplies the shared mute state.
            playVideoWhenReady()
        }
    }

    /**
     * Called when this fragment becomes the shown one or stops being it, so only the visible reel
     * plays.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            playVideoWhenReady()
        }else{
            pauseVideo()
        }
    }

    override fun onPause() {
        // Pauses, keeping position and media, so the player can resume without reloading.
        pauseVideo()
        super.onPause()
    }

    override fun onResume() {
        // Restarts from the beginning on every resume. On the first resume there is neither player
        // nor URL yet, so setData does the first prepare.
        restartVideo()
        super.onResume()
    }


    /**
     * With no context the player stays null, so getPlayer returns null.
     */
    private fun prepareVideoPlayer() {
        context?.let { context ->
            val playerBuilder = SimpleExoPlayer.Builder(context)
            simplePlayer = playerBuilder.build()
        }
    }

    private fun getPlayer(): SimpleExoPlayer? {
        if (simplePlayer == null) {
            prepareVideoPlayer()
        }
        return simplePlayer
    }

    private fun setArtwork(drawable: Drawable, playerView: PlayerView) {
        playerView.useArtwork = true
        playerView.defaultArtwork = drawable
    }

    /**
     * Playback follows isMenuVisible. If that throws, playback is turned on anyway. Mute is then
     * reapplied without flashing the volume icon.
     */
    private fun playVideoWhenReady() {
           try {
               simplePlayer?.playWhenReady = isMenuVisible
           }catch (ex : Exception){
               simplePlayer?.playWhenReady = true
           }
        toggleMuteUnMute(isMuted, false)
    }

    /**
     * With a player, it seeks back and plays. Without one, it falls back to prepare on the last
     * URL, which also does nothing while no player exists.
     */
    private fun restartVideo() {
        simplePlayer?.let {
            it.seekToDefaultPosition()
            it.playWhenReady = true
        } ?: run {
            reelUrl?.let {
                prepare(it)
            }
        }
    }

    private fun pauseVideo() {
        simplePlayer?.playWhenReady = false
    }

    /**
     * Setting the field to null makes getPlayer build a new player the next time the view is
     * created.
     */
    private fun releasePlayer() {
        simplePlayer?.let {
            it.playWhenReady = false
            it.stop()
            it.release()
            simplePlayer = null
        }
    }

    /**
     * Acts only on video reels. Muting sets volume 0, and unmuting restores currentVolume. For
     * example, a volume of 1.0 captured in prepare comes back as 1.0. showView true shows the icon
     * and fades it out, and false hides it. Any exception, such as requireView after the view is
     * gone, is swallowed.
     */
    private fun toggleMuteUnMute(mute: Boolean, showView: Boolean) {
        try {
            if (reelsData?.reelsEntity?.reelType == ReelsEntity.ReelType.VIDEO) {
                // The shared flag is updated even without a player, so the next reel still picks
                // it up.
                isMuted = mute
                simplePlayer?.let {
                    it.volume = if (mute) {
                        requireView().findViewById<ImageView>(R.id.ivVolume).setImageResource(R.drawable.ic_volume_off_32)
                        0f
                    } else {
                        requireView().findViewById<ImageView>(R.id.ivVolume).setImageResource(R.drawable.ic_volume_up_32)
                        currentVolume
                    }
                }
                requireView().findViewById<View>(R.id.ivVolume).visibility =
                    if (showView) View.VISIBLE else View.GONE
                if (showView) {
                    // Stops a running fade first, so repeated taps restart the fade-out from full
                    // view.
                    requireView().findViewById<ImageView>(R.id.ivVolume).clearAnimation()
                    ViewUtils.fadeoutView(requireView().findViewById(R.id.ivVolume), 1000, 2000)
                }
            }
        }catch (_ : Exception){}
    }

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // GestureDetector confirms a single tap only after the double-tap timeout passes with no
        // second tap, so a double tap never also toggles sound.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            toggleMuteUnMute(!isMuted, true)
            return super.onSingleTapConfirmed(e)
        }

        // A double tap only ever likes, never unlikes. Only the like button can remove a like.
        override fun onDoubleTap(e: MotionEvent): Boolean {
            reelsData?.reelsEntity?.youLiked?.let {
                if(!it) updateYouLiked()
            }
            return super.onDoubleTap(e)
        }

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivFollow -> {followUser()}
            // Opening your own reel's author switches MainActivity to its own screen. Any other
            // author opens a profile screen with that userId.
            R.id.tvAccount, R.id.ivProfilePic -> {
                reelsData?.let { reelsData ->
                    if(reelsData.isCurrentUser){
                        (activity as? MainActivity)?.selectMeScreen()
                    }else {
                        ActivityUtils.launchUserProfileActivity(
                            activity,
                            reelsData.userId
                        )
                    }
                }
            }
            R.id.ivViewLike -> {
                updateYouLiked()
            }
            R.id.ivViewComment, R.id.tvComment -> {
                val userId = reelsData?.userId
                val reelId = reelsData?.reelsEntity?.reelId
                val postCommentsDialogFragment = PostCommentsDialogFragment.newInstance(
                    userId, reelId,
                    reelsData?.reelsEntity?.commentsCount ?: 0L, this
                )
                // Paused before the dialog opens. This fragment is passed as the dismiss listener,
                // so onDialogDismissed resumes playback.
                pauseVideo()
                postCommentsDialogFragment.show(childFragmentManager, PostCommentsDialogFragment::class.java.simpleName)
            }
            R.id.ivShare, R.id.tvShare -> {
                // With zero shares the app-share flow runs. Any other count shows the follow-us
                // dialog.
                if((reelsData?.reelsEntity?.shareCount ?: 0L) == 0L){
                    AppUtils.shareThisApp(context)
                }else{
                    showFollowUsDialog()
                }
            }
        }
    }

    /**
     * Toggles the like. It writes the database, tints the icon at once and flips the local flag,
     * so a second tap before the next emission still toggles correctly. The write also triggers an
     * emission that rebinds the screen.
     */
    private fun updateYouLiked() {
        val reelId = reelsData?.reelsEntity?.reelId
        reelId?.let {
            if (reelsData?.reelsEntity?.youLiked == true) {
                DBHelper.Reels.updateYouLiked(
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewLike).context,
                    reelId,
                    false
                )
                ViewUtils.setTintToImageVector(
                    requireView().findViewById(R.id.ivViewLike),
                    ContextCompat.getColor(
                        requireView().findViewById<AppCompatImageView>(R.id.ivViewLike).context,
                        R.color.white
                    )
                )
                reelsData?.reelsEntity?.youLiked = false
            } else {
                DBHelper.Reels.updateYouLiked(
                    requireView().findViewById<AppCompatImageView>(R.id.ivViewLike).context,
                    reelId,
                    true
                )
                ViewUtils.setTintToImageVector(
                    requireView().findViewById(R.id.ivViewLike),
                    ContextCompat.getColor(
                        requireView().findViewById<AppCompatImageView>(R.id.ivViewLike).context,
                        R.color.tiktok_red
                    )
                )
                reelsData?.reelsEntity?.youLiked = true
            }
        }
    }

    /**
     * Only ever follows. It hides the button at once and sets the local flag that setData also
     * reads.
     */
    private fun followUser() {
        reelsData?.let { reelsData ->
            val userId = reelsData.userId
             userId.let {
                 DBHelper.User.followUser(context, it, true)
                 setVisibleInvisible(requireView().findViewById(R.id.ivFollow), false)
                 reelsData.isFollowingThisUser = true
             }
        }
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView, while the view still exists, so requireView succeeds
        // here.
        requireView().findViewById<MusicNoteView>(R.id.musicNoteView).stop()
        releasePlayer()
        super.onDestroyView()
    }

    override fun onDialogDismissed() {
        // Resumes after the comments dialog. Playback starts only if this reel is the shown one.
        playVideoWhenReady()
    }


}
