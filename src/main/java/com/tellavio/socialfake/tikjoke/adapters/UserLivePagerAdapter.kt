/*
 * Pages live streams in a ViewPager2, creating one UserLiveViewFragment per LiveItem keyed by its
 * userLiveId. One ExoPlayer and one StyledPlayerView are shared across all pages. A page calls
 * addAndPlayVideo with its container and thumbnail, and the adapter moves the player view into
 * that container, loads the path on a loop and hides the thumbnail once playback is ready. The
 * last thumbnail is remembered, so a repeat call for the same page resumes playback instead of
 * reloading. releasePlayer should be the last call, because the player is never rebuilt.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.tellavio.socialfake.tikjoke.fragments.UserLiveViewFragment
import com.tellavio.socialfake.tikjoke.model.LiveItem
import com.tellavio.socialfake.tikjoke.utils.Logger

class UserLivePagerAdapter(context: Context, activity: FragmentActivity, private val dataList: List<LiveItem> = ArrayList()) : FragmentStateAdapter(activity) {

    companion object {
        /**
         * Kept in the companion object, so the mute choice is shared by every instance and carried
         * over to each new video.
         */
        private var isMuted = false
    }

    private val videoPlayerListener: Player.Listener
    /**
     * True while playerView is attached to a container through addVideoView.
     */
    private var isPlayerViewAdded = false
    private val exoPlayer: ExoPlayer
    private val playerView: StyledPlayerView
    /**
     * Thumbnail of the page that currently owns the player, used to spot a repeat call and shown
     * again when another page takes over.
     */
    private var videoThumb: ImageView? = null
    private var currentPosition: Int = -1

    init {
        // Hide the thumbnail once playback is ready
        videoPlayerListener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                super.onPlaybackStateChanged(state)
                // The thumbnail stays visible through buffering and hides only once the player is
                // ready to play.
                if (state == Player.STATE_READY) {
                    videoThumb?.visibility = View.INVISIBLE
                }
            }
        }

        exoPlayer = SimpleExoPlayer.Builder(context).build().apply {
            // REPEAT_MODE_ALL loops the single media item forever.
            repeatMode = Player.REPEAT_MODE_ALL
            addListener(videoPlayerListener)
        }
        playerView = StyledPlayerView(context).apply {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            useController = false
            player = exoPlayer
            setBackgroundColor(Color.BLACK)
            useController = false
        }
    }

    override fun getItemCount(): Int = dataList.size

    override fun createFragment(position: Int): Fragment {
        // A missing entity or id gives the fragment 0L.
        return UserLiveViewFragment.newInstance(dataList[position].userLiveEntity?.userLiveId ?: 0L)
    }

    override fun getItemId(position: Int): Long {
        // Ids come from userLiveId so fragments can be matched to items after the data changes; a
        // null id falls back to the default id.
        return dataList[position].userLiveEntity?.userLiveId ?: super.getItemId(position)
    }

    /**
     * Must agree with getItemId, so it scans every position: 20 items cost up to 20 getItemId
     * calls.
     */
    override fun containsItem(itemId: Long): Boolean {
        dataList.indices.forEach {
            if (getItemId(it) == itemId) return true
        }
        return false
    }

    fun addAndPlayVideo(container: ViewGroup, ivThumb: ImageView, videoPath: String?) {
        // A different thumbnail means a new page. The old thumbnail is shown again, the view is
        // detached and the media is replaced.
        if (ivThumb != videoThumb) {
            videoThumb?.visibility = View.VISIBLE
            videoThumb = ivThumb
            // A View can have only one parent, so it must leave its old container before
            // addVideoView attaches it elsewhere.
            removeVideoView()
            Logger.e("UserLivePagerAdapter videoPath $videoPath")
            // With a null path the view stays detached and the new thumbnail stays as it is.
            if (videoPath != null) {
                // Reattached here because removeVideoView clears playerView.player.
                playerView.player = exoPlayer
                addVideoView(container)
                with(exoPlayer) {
                    clearMediaItems()
                    // Passing true resets the position to the start of the new item.
                    setMediaItem(MediaItem.fromUri(videoPath), true)
                    prepare()
                    // Applies the shared mute state to the new video.
                    volume = if (isMuted) 0f else 1f
                    playWhenReady = true
                }
            }
        } else if (exoPlayer.isPlaying) {
            // Same page and already playing: only the thumbnail needs hiding.
            ivThumb.visibility = View.INVISIBLE
        } else {
            // Same page but paused: resumes from the current position, which is 0 after
            // pauseVideo.
            exoPlayer.playWhenReady = true
        }
    }

    private fun addVideoView(container: ViewGroup) {
        container.addView(playerView)
        isPlayerViewAdded = true
        playerView.requestFocus()
        playerView.visibility = View.VISIBLE
        playerView.alpha = 1f
    }

    /**
     * Flips the shared flag and returns the new state: if not muted before, it returns true and
     * the volume becomes 0.
     */
    fun toggleMuteVideo(): Boolean {
        toggleMuteUnMute(!isMuted)
        return isMuted
    }

    /**
     * Stops playback and rewinds to 0 so a later resume starts over; any exception is swallowed.
     */
    fun pauseVideo() {
        try {
            exoPlayer.playWhenReady = false
            exoPlayer.seekTo(0)
        } catch (e: Exception) {
        }
    }

    fun isVideoPlaying(): Boolean {
        return try {
            exoPlayer.isPlaying
        } catch (e: Exception) {
            false
        }
    }

    private fun toggleMuteUnMute(mute: Boolean) {
        try {
            isMuted = mute
            exoPlayer.volume = if (mute) 0f else 1f
        } catch (e: Exception) {
        }
    }

    /**
     * Does nothing unless the view is attached; otherwise it stops playback and brings the
     * thumbnail back.
     */
    private fun resetVideoView(ivThumb: ImageView) {
        if (isPlayerViewAdded) {
            exoPlayer.playWhenReady = false
            removeVideoView()
            currentPosition = -1
            playerView.visibility = View.INVISIBLE
            ivThumb.visibility = View.VISIBLE
        }
    }

    private fun removeVideoView() {
        try {
            exoPlayer.playWhenReady = false
            // If the view has no parent, playback is stopped and nothing else changes.
            val videoParent = playerView.parent as? ViewGroup ?: return
            val index = videoParent.indexOfChild(playerView)
            if (index >= 0) {
                videoParent.removeViewAt(index)
                isPlayerViewAdded = false
                exoPlayer.seekTo(0)
                // Unlinks the player so the detached view holds no reference to it.
                playerView.player = null
            }
        } catch (e: Exception) {
        }
    }

    fun releasePlayer() {
        removeVideoView()
        exoPlayer.playWhenReady = false
        try {
            // A released ExoPlayer cannot be prepared again, so no other method of this adapter
            // should run after this one.
            exoPlayer.release()
        } catch (e: Exception) {
        }
        // Cleared so no stale thumbnail reference is kept.
        videoThumb = null
    }
}
