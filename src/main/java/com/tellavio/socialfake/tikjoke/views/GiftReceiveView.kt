package com.tellavio.socialfake.tikjoke.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.model.Gift
import com.tellavio.socialfake.tikjoke.utils.loadImageFromResourceCenterCropped

/**
 * The banner of a gift received in a live: sender, gift and a running count. It hides itself
 * [SHOW_MILLIS] after the last gift or increment.
 */
class GiftReceiveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var gift: Gift? = null
    private var count = 0
    private val hide = Runnable {
        visibility = View.INVISIBLE
        gift = null
    }

    init {
        inflate(context, R.layout.layout_gift_receive, this)
        visibility = View.INVISIBLE
    }

    /** Shows the gift from this sender, replacing any gift on show. */
    fun sendGift(gift: Gift, user: PlayUser) {
        this.gift = gift
        count = 0
        loadImageFromResourceCenterCropped(findViewById<ImageView>(R.id.ivGiftUser), user.profilePic, R.drawable.default_user)
        findViewById<TextView>(R.id.tvGiftUserName).text = user.userName
        findViewById<TextView>(R.id.tvGiftName).text = gift.name
        incrementGiftCount()
    }

    /** Adds the shown gift's count once more. Returns false when no gift is on show. */
    fun incrementGiftCount(): Boolean {
        val shown = gift ?: return false
        count += shown.count
        findViewById<TextView>(R.id.tvGiftCount).text = "x$count"
        visibility = View.VISIBLE
        removeCallbacks(hide)
        postDelayed(hide, SHOW_MILLIS)
        return true
    }

    fun destroy() {
        removeCallbacks(hide)
        gift = null
    }

    companion object {
        const val SHOW_MILLIS = 3000L
    }
}
