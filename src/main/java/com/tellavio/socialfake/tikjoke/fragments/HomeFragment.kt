package com.tellavio.socialfake.tikjoke.fragments

import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.adapters.ReelsPagerAdapter
import com.tellavio.socialfake.tikjoke.room.db.DBHelper

/** The Home tab: every reel, newest first, one page each in a vertical pager. */
class HomeFragment : BaseFragment(R.layout.fragment_home) {

    private var shownReelIds: List<Long?>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager = view.findViewById<ViewPager2>(R.id.vpReels)
        shownReelIds = null
        DBHelper.Reels.getReelsLive(requireContext()).observe(viewLifecycleOwner) { reels ->
            // Each page observes its own reel, so the pages are rebuilt only when reels come or go.
            val ids = reels.map { it.reelsEntity?.reelId }
            if (ids != shownReelIds) {
                shownReelIds = ids
                pager.adapter = ReelsPagerAdapter(this, reels)
            }
        }
    }
}
