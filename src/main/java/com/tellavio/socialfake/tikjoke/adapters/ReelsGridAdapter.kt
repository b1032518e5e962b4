/*
 * Shows reel thumbnails in a grid from a list of path strings that grows one batch at a time.
 * addReels appends each batch after the existing paths. Each row view carries its path as the tag
 * so the shared click listener can find the reel that was tapped.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.utils.loadImageFromPath
import com.tellavio.socialfake.tikjoke.utils.loadImageFromResourceCenterCropped

class ReelsGridAdapter(private val onClickListener: View.OnClickListener) :
    RecyclerView.Adapter<ReelsGridAdapter.GroupMemberViewHolder>() {
    private val reels: MutableList<String> = ArrayList()

    inner class GroupMemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivReelThumb: ImageView = itemView.findViewById(R.id.ivReelThumb)
    }

    override fun onBindViewHolder(holder: GroupMemberViewHolder, position: Int) {
        // getItemCount reports reels.size, so any position RecyclerView binds falls inside the
        // list.
        if (position < reels.size) {
            val reel = reels[position]
            holder.itemView.tag = reel
            // The placeholder is set before loading from the path, so the previous reel's
            // thumbnail is replaced on a recycled view.
            holder.ivReelThumb.loadImageFromResourceCenterCropped(R.drawable.placeholder, R.drawable.placeholder)
            holder.ivReelThumb.loadImageFromPath(reel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupMemberViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_reels_grid_item, parent, false)
        view.setOnClickListener(onClickListener)
        return GroupMemberViewHolder(view)
    }

    override fun getItemCount(): Int {
        return reels.size
    }

    /**
     * Appends rather than replaces, so repeated calls add up page by page.
     */
    fun addReels(reelsPaginationList: List<String>?) {

        // A null batch is ignored and the current paths stay as they are.
        if (reelsPaginationList == null) return
        reels.addAll(reelsPaginationList)
    }

    companion object {
        const val MAX_EVENTS_TO_DISPLAY = 100
    }
}
