/*
 * Fills a three-column grid with a user's posts from one of two sources, chosen by the fragment
 * arguments. A nonzero USER_ID makes it observe that user's stored reels. Each reel becomes a
 * local file path, and the paths go to ReelsGridAdapter, so the grid refreshes whenever the stored
 * data changes. Otherwise a PLAY_USER parcelable is read off the main thread, and its image
 * resource ids go to DummyReelsGridAdapter. initUI runs first because both paths only swap the
 * adapter on rvPosts.
 */
package com.tellavio.socialfake.tikjoke.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.library.play_bot.PlayImages
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.adapters.DummyReelsGridAdapter
import com.tellavio.socialfake.tikjoke.adapters.ReelsGridAdapter
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity
import com.tellavio.socialfake.tikjoke.utils.ImageHelper
import com.tellavio.socialfake.tikjoke.utils.WrapContentGridLayoutManager
import kotlin.ranges.random
import kotlinx.android.synthetic.main.fragment_videos_my.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyVideosFragment(
) : BaseFragment(R.layout.fragment_videos_my), View.OnClickListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        // getLong falls back to 0, so a missing key and an id of 0 both take the PLAY_USER branch.
        val userId = arguments?.getLong("USER_ID", 0)
        if (userId != null && userId != 0L) {
            loadUserPosts(userId)
        } else {
            val playUser: PlayUser? = arguments?.getParcelable("PLAY_USER")
            // Tied to the view, so leaving before the load ends cancels it instead of touching a
            // grid that is gone.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                loadDummyPosts(playUser)
            }
        }
    }

    private suspend fun loadDummyPosts(playUser: PlayUser?) {

        if (playUser == null) return

        // Reuses the list already stored on the user; otherwise it draws a random set and stores
        // it on that object, so a later call with the same object shows the same grid.
        val images: List<Int> = if (playUser.reels != null) {
            playUser.reels!!
        } else {
            // The range is inclusive, giving between 0 and 15 images, so an empty grid is
            // possible.
            val count = (0..15).random()
            val images: List<Int> = PlayImages.getRandomImages(count);
            playUser.reels = ArrayList()
            playUser.reels?.addAll(images)
            images
        }

        // The adapter and RecyclerView are touched only after switching back to the main thread.
        withContext(Dispatchers.Main) {
            val reelsGridAdapter = DummyReelsGridAdapter(this@MyVideosFragment)
            reelsGridAdapter.addReels(images)
            rvPosts.adapter = reelsGridAdapter
        }
    }

    private fun initUI() {
        rvPosts.layoutManager =
            WrapContentGridLayoutManager(rvPosts.context, 3)
    }

    private fun loadUserPosts(userId: Long) {
        context?.let {
            DBHelper.Reels.getReelsLive(it, userId)
                ?.observe(viewLifecycleOwner) { reels ->
                    if (reels.isNotEmpty())
                        showReels(reels)
                }
        }
    }

    private fun showReels(reels: List<ReelsEntity>) {
        activity?.runOnUiThread {
            val list = ArrayList<String>()
            reels.forEach { entity ->
                var imageType: MediaData.ImageType = MediaData.ImageType.VIDEO_THUMB
                // IMAGE reels use their own url and other types use their thumbnail; entries whose
                // url or resolved path is null are skipped, so the grid can hold fewer cells than
                // there are reels.
                val url: String? = if (entity.reelType == ReelsEntity.ReelType.IMAGE) {
                    imageType = MediaData.ImageType.REEL_VIDEO
                    entity.reelUrl
                } else {
                    entity.reelThumbUrl
                }
                if (url != null) {
                    ImageHelper.getFilePath(
                        context,
                        url,
                        null,
                        imageType,
                        false
                    )?.let { list.add(it) }
                }
            }
            val reelsGridAdapter = ReelsGridAdapter(this@MyVideosFragment)
            reelsGridAdapter.addReels(list)
            rvPosts.adapter = reelsGridAdapter
        }
    }

    companion object {
        /**
         * The user id wins when both are given, so newInstance(5, user) stores only USER_ID; with
         * neither, no arguments are set and the view shows an empty grid.
         */
        @JvmStatic
        fun newInstance(userId: Long?, playUser: PlayUser? = null): MyVideosFragment {
            val fragment = MyVideosFragment()
            if (userId != null) {
                val args = Bundle().apply {
                    putLong("USER_ID", userId)
                }
                fragment.arguments = args
            } else if (playUser != null) {
                val args = Bundle().apply {
                    putParcelable("PLAY_USER", playUser)
                }
                fragment.arguments = args
            }
            return fragment
        }
    }

    override fun onClick(v: View) {

    }
}
