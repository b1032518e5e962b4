/*
 * A RelativeLayout row showing counters for likes, comments and follows, each with a small icon to
 * the left of its text. init inflates layout_inbox_notification, sets a square icon on each
 * counter and adds the inflated tree as a child. The three counts are kept as Long fields, so
 * setItemCounts can replace all of them and addItemCounts can add to them. Both methods end by
 * showing each total through formatNumberAsReadableFormat.
 */
package com.tellavio.socialfake.tikjoke.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.utils.ViewUtils
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat

class InboxNotificationView : RelativeLayout {
    private lateinit var tvLikes: TextView
    private lateinit var tvComments: TextView
    private lateinit var tvFollows: TextView

    /**
     * These are the running totals. They start at 0, are replaced by setItemCounts and are
     * increased by addItemCounts.
     */
    private var likesCount: Long = 0
    private var commentsCount: Long = 0
    private var followsCount: Long = 0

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
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_inbox_notification, null)
        tvLikes = view.findViewById(R.id.tvLikes)
        tvComments = view.findViewById(R.id.tvComments)
        tvFollows = view.findViewById(R.id.tvFollows)

        setDrawable(tvLikes, R.drawable.ic_heart_icon)
        setDrawable(tvComments, R.drawable.ic_message_icon)
        setDrawable(tvFollows, R.drawable.ic_user)

        addView(view)
    }

    private fun setDrawable(textView: TextView, resId: Int) {
        // The icon side is 13 converted by ViewUtils.getPixelFromDP, with the fraction truncated
        // by toInt.
        val size = ViewUtils.getPixelFromDP(context, 13f).toInt()
        val drawable = ContextCompat.getDrawable(context, resId)
        // setCompoundDrawables draws the drawable at its current bounds, so the bounds must be set
        // first. A null drawable leaves that counter without an icon.
        drawable?.setBounds(0, 0, size, size)
        textView.setCompoundDrawables(drawable, null, null, null)
        // The gap of 10 is in raw pixels, so it is not scaled by screen density.
        textView.compoundDrawablePadding = 10
    }

    fun setItemCounts(likes: Long, comments: Long, follows: Long) {
        this.likesCount = likes
        this.commentsCount = comments
        this.followsCount = follows
        tvLikes.text = this.likesCount.formatNumberAsReadableFormat()
        tvComments.text = this.commentsCount.formatNumberAsReadableFormat()
        tvFollows.text = this.followsCount.formatNumberAsReadableFormat()
    }

    /**
     * The arguments are deltas. For example, totals of 5, 2 and 0 plus deltas of 1, 0 and 3 give
     * 6, 2 and 3.
     */
    fun addItemCounts(likes: Long, comments: Long, follows: Long) {
        this.likesCount += likes
        this.commentsCount += comments
        this.followsCount += follows
        setItemCounts(this.likesCount, this.commentsCount, this.followsCount)
    }
}
