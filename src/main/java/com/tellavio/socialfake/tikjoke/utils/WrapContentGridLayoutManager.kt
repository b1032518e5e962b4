/*
 * A GridLayoutManager whose layout pass catches any exception and logs it instead of letting it
 * propagate.
 */
package com.tellavio.socialfake.tikjoke.utils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The grid twin of WrapContentLinearLayoutManager: layout exceptions are logged, not thrown. */
class WrapContentGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    /**
     * The super call is wrapped so an exception ends this layout pass without being rethrown. The
     * log line is a fixed text and carries none of the exception's details.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            Logger.e("onLayoutChildren exception.....")
        }
    }
}
