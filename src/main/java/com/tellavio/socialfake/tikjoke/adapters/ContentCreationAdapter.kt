/*
 * Shows ContentCreationData items as RecyclerView cards, each with a title and description over a
 * background that alternates between two gradients. Items only accumulate, through addContents
 * appending to the adapter's own list, which both binding and getItemCount read. One
 * caller-supplied click listener is shared by every row, and binding stores each row's data object
 * in its view tag so that listener can tell which item was tapped.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.socialfake.tikjoke.CreateContentActivity.ContentCreationData
import com.tellavio.socialfake.tikjoke.R

class ContentCreationAdapter(
    private val onClickListener: View.OnClickListener
) :
    RecyclerView.Adapter<ContentCreationAdapter.ContentCreationViewHolder>() {

    private val contentCreation: MutableList<ContentCreationData> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentCreationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_content_creation_list_item, parent, false)
        // The same listener goes on every created row; it receives only the clicked view, so the
        // item must come from the tag set in onBindViewHolder.
        view.setOnClickListener(onClickListener)
        return ContentCreationViewHolder(view)
    }

    override fun onBindViewHolder(holder: ContentCreationViewHolder, position: Int) {
        if (position < contentCreation.size) {

            // Even positions get the red gradient and odd ones the blue, e.g. 0 red, 1 blue, 2
            // red; it is set on every bind because holders are recycled.
            if (position % 2 == 0) {
                holder.clContainer.setBackgroundResource(R.drawable.gradient_tiktok_red)
            } else {
                holder.clContainer.setBackgroundResource(R.drawable.gradient_tiktok_blue)
            }

            val data = contentCreation[position]
            holder.tvTitle.text = data.title
            holder.tvDescription.text = data.description

            holder.itemView.tag = data
        }
    }

    override fun getItemCount() = contentCreation.size

    fun addContents(contents: List<ContentCreationData>?) {
        // A null list is ignored; otherwise the items go after the existing ones.
        if (contents == null) {
            return
        }
        contentCreation.addAll(contents)
    }

    inner class ContentCreationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var tvDescription: TextView = itemView.findViewById(R.id.tvDescription)
        var clContainer: ConstraintLayout = itemView.findViewById(R.id.clContainer)
    }
}
