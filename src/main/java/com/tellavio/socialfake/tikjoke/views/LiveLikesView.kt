/*
 * A View that floats like icons upward from below its bottom edge and fades them out in its upper
 * half. Construction reads the speed and count attributes and loads five drawables, each scaled to
 * a square of likeIconSize. start() waits one second, creates hidden notes and begins a 30 ms loop
 * that moves the visible notes and schedules onDraw. showLike makes notes visible, and
 * pauseNotesFall, resumeNotesFall and stop set the state that the loop checks before it reposts
 * itself.
 */
package com.tellavio.socialfake.tikjoke.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.utils.ViewUtils

class LiveLikesView
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    // This value comes from likesSpeed (default 0.2) and is checked to be positive. Each note
    // picks its own speed.
    private var mFallSpeed = 0.0f
    // This is how many hidden notes start() creates. It comes from likesCount and defaults to 1.
    private var mNotesCount = 0
    private var mFallNotesState: FallNotesState? = null
    // These icon sizes are shared by all notes. Each Notes.init overwrites them with its own
    // drawable's intrinsic size, or with 0 when that drawable is null.
    private var mNotesIconHeight = 0
    private var mNotesIconWidth = 0
    // onLayout sets the view size, and Notes.init uses it to place new notes.
    private var mNotesViewWidth = 0
    private var mNotesViewHeight = 0
    private val mNotes: MutableList<Notes> = ArrayList()
    private val images = ArrayList<Drawable?>()
    private var likeIconSize = 0
    // This cap only applies to showLike(). Own likes in showLike(count, true) are added past it.
    private var maxLikeViewCount = MAX_LIKE_COUNT
    // One runnable for the frame loop, so resumeNotesFall can drop a frame still queued before
    // it starts the loop again.
    private val nextAttrRunnable = Runnable { calculateNotesNextAttr() }

    private val myImageList = intArrayOf(
        R.drawable.live_like_icon1,
        R.drawable.live_like_icon2,
        R.drawable.live_like_icon3,
        R.drawable.live_like_icon4,
        R.drawable.live_like_icon5
        )

    fun isRunning(): Boolean {
        return mFallNotesState === FallNotesState.RUNNING || mFallNotesState === FallNotesState.START
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        try {
            // The icon side is a tenth of the screen width. At 1080 px that gives 108, which is
            // above 48, so 44 is used; at 400 px the result of 40 is kept.
            likeIconSize = ViewUtils.getScreenWidth() / 10
        } catch (e: Exception) {
        }
        // Fall back to a fixed icon size when the screen width is unknown or the icon would be too large
        if (likeIconSize == 0 || likeIconSize > 48) {
            likeIconSize = 44
        }
        val a = context.obtainStyledAttributes(attrs, R.styleable.LiveLikesView)
        mFallSpeed = a.getFloat(R.styleable.LiveLikesView_likesSpeed, 0.2f)
        mNotesCount = a.getInteger(R.styleable.LiveLikesView_likesCount, 1)
        a.recycle()
        // A non-positive count or speed throws here, so the view fails to construct.
        checkAttrs()
    }

    private fun checkAttrs() {
        if (mNotesCount <= 0) {
            throw RuntimeException("notes count must be > 0")
        }
        if (mFallSpeed <= 0) {
            throw RuntimeException("fall speed must be > 0")
        }
    }

    fun start(): LiveLikesView {
        // Notes are placed using the size that onLayout records, and the one-second delay gives
        // layout time to run before they are created.
        postDelayed({
            try {
                mFallNotesState = FallNotesState.START
                // The notes are created hidden (canDraw is false), so nothing appears until
                // showLike runs.
                for (i in 0 until mNotesCount) {
                    mNotes.add(Notes())
                }
                if (mFallNotesState === FallNotesState.START) {
                    mFallNotesState = FallNotesState.RUNNING
                    calculateNotesNextAttr()
                }
            } catch (e: Exception) {

            }
        }, 1000)
        return this
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        mNotesViewWidth = right - left
        mNotesViewHeight = bottom - top
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        try {
            for (notes in mNotes) {
                if (notes.canDraw) {
                    canvas.save()
                    // Icons are drawn square at 0.7 of mNotesIconHeight. A 44 px icon at X=100
                    // spans 100 to 130 after truncation.
                    notes.mNotesIconDrawable?.setBounds(
                        notes.X.toInt(),
                        notes.Y.toInt(),
                        (notes.X + mNotesIconHeight * notes.scale).toInt(),
                        (notes.Y + mNotesIconHeight * notes.scale).toInt()
                    )
                    // Several notes can share one Drawable from images, so bounds and alpha are
                    // set again right before each draw.
                    notes.mNotesIconDrawable?.alpha = notes.alpha
                    notes.mNotesIconDrawable?.draw(canvas)
                    canvas.restore()
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun calculateNotesNextAttr() {
        try {
            for (notes in mNotes) {
                if (notes.canDraw) {
                    notes.calculateNextStep()
                }
            }
            postInvalidate()
            // The loop reposts itself only while RUNNING. After a pause or stop it ends once the
            // current frame is done.
            if (mFallNotesState === FallNotesState.RUNNING) {
                postDelayed(nextAttrRunnable, 30)
            }
        } catch (e: Exception) {

        }
    }

    // This returns null if the drawable is not a BitmapDrawable or scaling throws. A note given a
    // null image draws nothing.
    private fun resize(image: Drawable?): Drawable? {
        var d: Drawable? = null
        try {
            val b = (image as BitmapDrawable).bitmap
            val bitmapResized = Bitmap.createScaledBitmap(b, likeIconSize, likeIconSize, false)
            d = BitmapDrawable(this.resources, bitmapResized)
        } catch (e: Exception) {
            return null
        }

        return d
    }

    private inner class Notes {
        val scale = 0.7f
        var X = 0f
        var Y = 0f
        var speed = 0.2f
        var alpha = 0
        var mNotesIconDrawable: Drawable? = null
        var canDraw: Boolean = false

        init {
            speed = 0.2f
            init()
        }

        private fun init() {
            try {
                alpha = 180
                // X keeps the whole icon inside the view's width. Y starts below the bottom edge:
                // for a height of 800, Y is between 800 and 1200.
                X = (0..(mNotesViewWidth - mNotesIconWidth)).random().toFloat()
                Y = (mNotesViewHeight..(mNotesViewHeight + (mNotesViewHeight / 2))).random().toFloat()
                // The speed is between 0.20 and 0.30 in steps of 0.01.
                speed = (20 .. 30).random() / 100f

                mNotesIconDrawable = if (images.size == 1) {
                    images[0]
                } else if (images.size == 2) {
                    if ((1..100).random() % 2 == 0)
                        images[0]
                    else
                        images[1]
                } else
                    images[(0 until images.size).random()]
                mNotesIconHeight = mNotesIconDrawable?.intrinsicHeight ?: 0
                mNotesIconWidth = mNotesIconDrawable?.intrinsicWidth ?: 0
                // A note reset after leaving the top stays hidden until showLike reveals it again.
                canDraw = false
            } catch (e: Exception) {

            }
        }

        fun calculateNextStep() {
            try {
                // Once the icon's bottom edge passes above the top, the note is placed below the
                // view again and hidden.
                if (this.Y + mNotesIconHeight < 0f) {
                    init()
                } else this.Y -= scale * mNotesIconHeight * speed

                // In the top half of the view, the starting alpha of 180 is scaled by how far the
                // note is from the top edge.
                if (this.Y + mNotesIconHeight < (mNotesViewHeight / 2).toFloat()) {
                    // For a height of 800, Y + icon = 200 gives 180 × 200 / 400 = 90. Alpha only
                    // returns to 180 when the note is reset.
                    alpha = (180 * ((this.Y + mNotesIconHeight)/ (mNotesViewHeight / 2).toFloat())).toInt()
                }
            } catch (e: Exception) {

            }
        }
    }

    // One call reveals every hidden note, not just one. A new note is added only when none are
    // hidden and the count is still below maxLikeViewCount.
    fun showLike() {
        try {
            var shouldLikeAdd = true
            for (notes in mNotes) {
                if (!notes.canDraw) {
                    notes.canDraw = true
                    shouldLikeAdd = false
                }
            }
            if (shouldLikeAdd && mNotes.size < maxLikeViewCount) {
                val notes = Notes()
                mNotes.add(notes)
                notes.canDraw = true
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Shows count likes. The user's own like always shows at once: it takes a hidden note, or a
     * new one even when the view already holds its maximum.
     */
    fun showLike(count: Int, own: Boolean = false) {
        repeat(count) {
            // Unlike showLike(), each repetition here reveals exactly one note.
            if (own) (mNotes.firstOrNull { !it.canDraw } ?: Notes().also { mNotes.add(it) }).canDraw = true
            else showLike()
        }
    }

    // This affects later additions only, and notes already beyond the new cap stay in the view.
    fun setMaxLikeViewCount(count: Int) {
        maxLikeViewCount = count
    }

    // Only a RUNNING view can pause. The loop sees PAUSE at its next frame and stops reposting.
    fun pauseNotesFall() {
        if (mFallNotesState === FallNotesState.RUNNING) {
            mFallNotesState = FallNotesState.PAUSE
        }
    }

    fun resumeNotesFall() {
        if (mFallNotesState === FallNotesState.PAUSE) {
            mFallNotesState = FallNotesState.RUNNING
            // The loop stopped reposting while paused, so it is started again.
            removeCallbacks(nextAttrRunnable)
            calculateNotesNextAttr()
        }
    }

    // From STOP the loop ends, and resumeNotesFall does nothing. The notes are kept.
    fun stop() {
        mFallNotesState = FallNotesState.STOP
    }

    private enum class FallNotesState {
        START, PAUSE, RUNNING, STOP
    }

    companion object {
        const val MAX_LIKE_COUNT = 20
    }

    // Kotlin runs initializers in declaration order, and this block comes after all the
    // properties, so myImageList and images already exist here.
    init {
        initAttrs(context, attrs, defStyleAttr)
        myImageList.forEach {
            // Null results from resize are kept, so any note that picks one draws nothing.
            images.add(resize(ContextCompat.getDrawable(context, it)))
        }
    }
}
