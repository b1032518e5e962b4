/*
 * Fills discover tiles from a list of drawable resource ids given at construction, loading each
 * into its tile center-cropped with the placeholder drawable passed as fallback. Every tile shares
 * the one click listener supplied by the caller.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.utils.loadImageFromResourceCenterCropped

class DiscoverRecyclerAdapter(
    private var images: List<Int>,
    private val onClickListener: View.OnClickListener
) :
    RecyclerView.Adapter<DiscoverRecyclerAdapter.GroupMemberViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupMemberViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_discover_list_item, parent, false)
        view.setOnClickListener(onClickListener)
        return GroupMemberViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupMemberViewHolder, position: Int) {
        // A position past the end of the list binds nothing, so the holder keeps whatever it
        // showed before.
        if (position < images.size) {
            val imageId = images[position]
            holder.ivDiscoverImage.loadImageFromResourceCenterCropped(
                imageId,
                R.drawable.placeholder
            )
        }
    }

    override fun getItemCount() = images.size

    inner class GroupMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivDiscoverImage: ImageView = itemView.findViewById(R.id.ivDiscoverImage)
    }
}
