package com.tellavio.socialfake.tikjoke.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView whose items fade out at the top edge only, as live comments scroll away. */
class TopFadingEdgeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        isVerticalFadingEdgeEnabled = true
    }

    override fun getBottomFadingEdgeStrength() = 0f
}
