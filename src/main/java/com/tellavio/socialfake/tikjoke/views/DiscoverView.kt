/*
 * A RelativeLayout section that shows a title, a subtitle, a follower count and a horizontally
 * scrolling list. Every constructor calls init, which inflates layout_discover_item, looks up the
 * four child views and adds the inflated tree as this view's only child. Each text setter has a
 * String overload and a resource-id overload, and the id overload resolves the string before
 * taking the String path. The list gets its items from the adapter passed to setAdapter, and
 * notifyAdapter redraws all of them.
 */
package com.tellavio.socialfake.tikjoke.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.adapters.DiscoverRecyclerAdapter
import com.tellavio.socialfake.tikjoke.utils.WrapContentLinearLayoutManager

class DiscoverView : RelativeLayout {
    /**
     * These lateinit fields are assigned in init, which every constructor calls, so they are set
     * before any setter can run.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvSubTitle: TextView
    private lateinit var tvFollowerCount: TextView
    private lateinit var rvItem: RecyclerView

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        // With a null parent, the root's layout attributes from the XML are ignored, and addView
        // gives the tree RelativeLayout's default wrap-content params.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_discover_item, null)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        tvFollowerCount = view.findViewById(R.id.tvFollowerCount)
        rvItem = view.findViewById(R.id.rvItems)
        // The list scrolls sideways, and exceptions thrown during its layout are logged rather
        // than thrown.
        val manager = WrapContentLinearLayoutManager(context).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        rvItem.layoutManager = manager
        addView(view)
    }

    fun setTitle(title: String) {
        setTextToTextView(tvTitle, title)
    }

    fun setTitle(titleRes: Int) {
        setTextToTextView(tvTitle, titleRes)
    }

    fun setSubTitle(subTitle: String) {
        setTextToTextView(tvSubTitle, subTitle)
    }

    fun setSubTitle(subTitleRes: Int) {
        setTextToTextView(tvSubTitle, subTitleRes)
    }

    fun setFollowersCount(count: String) {
        setTextToTextView(tvFollowerCount, count)
    }

    fun setFollowersCount(countRes: Int) {
        setTextToTextView(tvFollowerCount, countRes)
    }

    fun setAdapter(adapter: DiscoverRecyclerAdapter) {
        rvItem.adapter = adapter
    }

    /**
     * This does nothing until setAdapter has run, and otherwise rebinds every item, not just the
     * changed ones.
     */
    fun notifyAdapter() {
        rvItem.adapter?.notifyDataSetChanged()
    }

    /**
     * getString throws Resources.NotFoundException for an id that is not a string resource.
     */
    private fun setTextToTextView(textView: TextView, textRes: Int) {
        val string = context.getString(textRes)
        setTextToTextView(textView, string)
    }

    private fun setTextToTextView(textView: TextView, text: String) {
        textView.text = text
    }
}
