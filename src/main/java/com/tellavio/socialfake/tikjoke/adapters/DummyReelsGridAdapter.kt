/*
 * Displays reel thumbnails, given as drawable resource ids, in a RecyclerView whose rows all share
 * one caller-supplied click listener. Ids accumulate through addReels, and binding stores each id
 * in its row's tag so the listener can tell which reel was tapped from the clicked view alone.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.socialfake.tikjoke.R

class DummyReelsGridAdapter(
    private val onClickListener: View.OnClickListener
) :
    RecyclerView.Adapter<DummyReelsGridAdapter.GroupMemberViewHolder>() {

    private val reels: MutableList<Int> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupMemberViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_reels_grid_item, parent, false)
        view.setOnClickListener(onClickListener)
        return GroupMemberViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupMemberViewHolder, position: Int) {
        if (position < reels.size) {

            val reel = reels[position]

            // The tag is the raw Int resource id itself, not a wrapper object.
            holder.itemView.tag = reel
            holder.ivReelThumb.setImageResource(reel)
        }
    }

    override fun getItemCount() = reels.size

    fun addReels(r: List<Int>?) {
        // Null is ignored; otherwise the ids go after the existing ones.
        if (r == null) {
            return
        }
        reels.addAll(r)
    }

    inner class GroupMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivReelThumb: ImageView = itemView.findViewById(R.id.ivReelThumb)
    }

    companion object {
        const val MAX_EVENTS_TO_DISPLAY = 100
    }
}
