/*
 * Pages one ReelsViewFragment per Reels entry, keyed by the entry's reel id so fragment state
 * follows the reel rather than its position.
 */
package com.tellavio.socialfake.tikjoke.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.tellavio.socialfake.tikjoke.fragments.ReelsViewFragment
import com.tellavio.socialfake.tikjoke.model.Reels

class ReelsPagerAdapter(fragment: Fragment, val dataList: List<Reels> = arrayListOf()) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = dataList.size

    override fun createFragment(position: Int): Fragment {
        // An entry without reelsEntity opens the fragment with reel id 0.
        return ReelsViewFragment.newInstance(dataList[position].reelsEntity?.reelId ?: 0L)
    }

    override fun getItemId(position: Int): Long {
        // Without reelsEntity this falls back to the base id, which is the position; containsItem
        // goes through this same method, so the two always agree.
        return dataList[position].reelsEntity?.reelId ?: super.getItemId(position)
    }

    override fun containsItem(itemId: Long): Boolean {
        return dataList.indices.any { getItemId(it) == itemId }
    }
}
