/*
 * Serves a fixed list of fragments as ViewPager pages, titled from the title list by the same
 * index, so title needs at least as many entries as fragments.
 */
package com.tellavio.socialfake.tikjoke.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.tellavio.socialfake.tikjoke.fragments.BaseFragment

/**
 * This behavior lets only the current page reach RESUMED; other pages stay at most STARTED.
 */
class FollowersFollowingPagerAdapter(
    fm: FragmentManager,
    val fragments: List<BaseFragment>,
    val title: List<String>
) : FragmentPagerAdapter(
    fm,
    BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return title[position]
    }
}
