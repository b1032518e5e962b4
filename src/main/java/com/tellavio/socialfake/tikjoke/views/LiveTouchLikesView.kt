/*
 * A tap detected by the GestureDetector adds a heart at the touch point and notifies the listener.
 * The first heart also starts a 30 ms frame loop posted on the view. Each frame moves every heart
 * up, lowers its alpha, drops the faded ones and redraws; the loop ends when no hearts are left or
 * the view is stopped. onDraw paints the one shared drawable once for each heart. Taps, posted
 * frames and drawing all run on the UI thread, so the hearts list needs no locking.
 */
package com.tellavio.socialfake.tikjoke.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.utils.ViewUtils

/**
 * Tap to like: each tap draws a heart at the finger that rises and fades, and tells the listener.
 * A long press goes on to the parent's long-click listener.
 */
class LiveTouchLikesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnLikedListener {
        fun onLiked()
    }

    /**
     * mutate gives this view its own drawable state, so setting alpha in onDraw does not change
     * other drawables loaded from the same resource.
     */
    private val heart = ContextCompat.getDrawable(context, R.drawable.live_like_icon1)?.mutate()
    private val heartSize = ViewUtils.getPixelFromDP(context, 48f).toInt()
    /** Each heart is its x, y and alpha. */
    private val hearts = ArrayList<FloatArray>()
    private var onLikedListener: OnLikedListener? = null
    private var stopped = false

    private val frame = object : Runnable {
        override fun run() {
            // Per frame, a heart rises heartSize/12 px and loses 8 alpha. Starting at 255, it
            // reaches -1 after 32 frames, about 960 ms. With heartSize at 96 px, it rises 8 px per
            // frame, 256 px in all.
            hearts.forEach { it[1] -= heartSize / 12f; it[2] -= 8f }
            hearts.removeAll { it[2] <= 0f }
            invalidate()
            if (hearts.isNotEmpty() && !stopped) postDelayed(this, 30)
        }
    }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown lets the detector receive the rest of the gesture. Without
        // it, neither single taps nor long presses are reported.
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (stopped) return false
            // The loop is posted only when the list is empty, because otherwise a frame is already
            // pending. Posting again would run two loops and double the speed.
            if (hearts.isEmpty()) postDelayed(frame, 30)
            hearts.add(floatArrayOf(e.x, e.y, 255f))
            invalidate()
            onLikedListener?.onLiked()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            (parent as? View)?.performLongClick()
        }
    })

    fun setOnLikedListener(listener: OnLikedListener?) {
        onLikedListener = listener
    }

    /** Ends the animation and ignores further taps. */
    fun stop() {
        // Setting stopped blocks new hearts in onSingleTapUp and keeps a frame that is already
        // running from reposting itself.
        stopped = true
        removeCallbacks(frame)
        hearts.clear()
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent) = gestures.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no drawable, nothing is drawn, but hearts still animate and the listener is still
        // called.
        val d = heart ?: return
        val half = heartSize / 2
        hearts.forEach {
            d.setBounds(it[0].toInt() - half, it[1].toInt() - half, it[0].toInt() + half, it[1].toInt() + half)
            // Alpha stays above 0 while drawn, because hearts at 0 or below are removed before
            // each redraw.
            d.alpha = it[2].toInt()
            d.draw(canvas)
        }
    }
}
