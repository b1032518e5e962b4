/*
 * Draws note icons that rise from the view's bottom-right corner, drift left, fade out and restart
 * at the bottom. Construction reads the speed and density attributes and loads two note drawables
 * scaled to 24 by 24 pixels. start() or startNotesFall() builds the notes after one second and
 * enters RUNNING. update() then advances every note and requests a redraw every 30 ms while the
 * state stays RUNNING, and onDraw() paints the positions it last computed. pause(), resume() and
 * stop() only change the state that ends or restarts that chain.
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
import java.util.Random

class MusicNoteView @JvmOverloads constructor( context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Both bounds are inclusive: randInt(1, 100) returns 1 through 100, since nextInt(100)
         * gives 0 to 99 before min is added.
         */
        fun randInt(min: Int, max: Int): Int {
            val rand = Random()
            return rand.nextInt(max - min + 1) + min
        }
    }


    private var mNotesCount = 0

    private var mNotesViewWidth = 0
    private var mNotesViewHeight = 0
    /**
     * Shared by all notes and overwritten by whichever note last ran init(), so every note moves
     * and draws with the latest icon's size.
     */
    private var mNotesIconHeight = 0
    private var mNotesIconWidth = 0

    private var mFallNotesState: FallNotesState? = null

    /**
     * Holds nulls until start builds the notes, so drawing before that paints nothing.
     */
    private var mNotes: Array<Notes?> = arrayOfNulls(2)
    private var mMusicNoteSpeed = 0f

    private val myImageList = intArrayOf(R.drawable.note1, R.drawable.note2)
    private val images = ArrayList<Drawable>()

    private val mRandom = Random()

    // One runnable for the tick chain, so resume() can drop a tick still queued before it
    // starts the chain again.
    private val updateRunnable = Runnable { update() }


    fun start() : MusicNoteView {
        postDelayed({
            try {
                // Called again on each re-render: one update chain is enough.
                if (isRunning()) return@postDelayed
                mFallNotesState = FallNotesState.START

                mNotes = arrayOfNulls(mNotesCount)
                for (i in mNotes.indices) {
                    val notes = Notes()
                    mNotes[i] = notes
                }

                if (mFallNotesState == FallNotesState.START) {
                    mFallNotesState = FallNotesState.RUNNING
                    update()
                }

            } catch (e: Exception) {

            }
        },1000)


        return this
    }

    private inner class Notes {
        var X = 0f
        var Y = 0f
        var notesRotation: Float = 0f
        val scale = 0.6f
        var alpha = 0
        var mNotesIconDrawable: Drawable? = null

        init {
            init()
        }

        /**
         * The start point is X = view width, Y = height minus icon height; both sizes come from
         * onLayout, so notes made before layout start at 0.
         */
        private fun init() {
            this.alpha = 150
            this.notesRotation = 0f
            this.X = mNotesViewWidth.toFloat()
            this.Y = (mNotesViewHeight - mNotesIconHeight).toFloat()

            this.mNotesIconDrawable = if (images.size == 1) {
                images[0]
            } else if (images.size == 2) {
                // An even pick gives the first image and an odd pick the second, so each is about
                // equally likely.
                val randImgIndex: Int = randInt(1,100)
                if(randImgIndex % 2 == 0){ images[0] } else { images[1] }
            } else {
                images[randInt(0,images.size - 1)]
            }

            mNotesIconHeight = mNotesIconDrawable?.intrinsicHeight ?: 0
            mNotesIconWidth = mNotesIconDrawable?.intrinsicWidth ?: 0

        }

        fun calculateNextStep() {
            // A note resets only once its bottom edge has passed above the top of the view.
            if (Y + mNotesIconHeight < 0) {
                init()
            } else {
                // Each tick moves the note up 0.6 times the icon height times the speed: a
                // 24-pixel icon at the default 0.08 rises about 1.15 pixels per tick.
                Y = Y - (scale * mNotesIconHeight) * mMusicNoteSpeed;
            }

            // In the upper half, alpha is the starting 150 times the fraction of half-height left,
            // so the note fades out as it nears the top.
            if (Y + mNotesIconHeight < mNotesViewHeight / 2) {
                alpha = (150 * ((Y + mNotesIconHeight) / (mNotesViewHeight / 2))).toInt();
            }
            var heightFraction = Y / mNotesViewHeight;

            // Only the top is capped; near the top Y is negative, so the fraction and its cube dip
            // slightly below 0.
            heightFraction = 1.0f.coerceAtMost(heightFraction)
            // X follows the cube of the height fraction. At heightFraction 0.5, X = icon width + width *
            // 0.125.
            X = (mNotesIconWidth + (mNotesViewWidth * heightFraction * heightFraction * heightFraction))
            // Adds heightFraction / 2 degrees per tick.
            notesRotation = notesRotation + (50 * heightFraction) / 100;
        }

        fun fadeAlpha(alpha: Int) {

        }
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr : Int) {
        val typedArray = context
            .obtainStyledAttributes(attrs, R.styleable.MusicNoteView)
        // The defaults are speed 0.08 and two notes, and checkAttrs then throws from the
        // constructor on a zero or negative value.
        mMusicNoteSpeed = typedArray.getFloat(R.styleable.MusicNoteView_MusicNote_speed, 0.08f)
        mNotesCount = typedArray.getInteger(R.styleable.MusicNoteView_MusicNote_density, 2)
        typedArray.recycle()
        checkAttrs()
    }


    private fun checkAttrs() {
        if (mNotesCount <= 0) {
            throw RuntimeException("notes count must be > 0")
        }
        if (mMusicNoteSpeed <= 0) {
            throw RuntimeException("fall speed must be > 0")
        }
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        mNotesViewWidth = right - left
        mNotesViewHeight = bottom - top

    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // draw the canvas

        try{
            for (notes in mNotes.iterator()) {
                canvas.save()
                // Rotates about the canvas origin at the top-left, not the note's centre; save and
                // restore keep each rotation from carrying into the next note.
                canvas.rotate(notes?.notesRotation ?: 0f)
                // Width and height both use the icon height times the 0.6 scale, so the note is
                // drawn square.
                notes?.mNotesIconDrawable?.setBounds(notes.X.toInt(),
                    notes.Y.toInt(),
                    (notes.X + mNotesIconHeight * notes.scale).toInt(),
                    (notes.Y + mNotesIconHeight * notes.scale).toInt())
                // Set before every draw because several notes can share one drawable.
                notes?.mNotesIconDrawable?.alpha = notes?.alpha ?: 1
                notes?.mNotesIconDrawable?.draw(canvas)
                canvas.restore()
            }
        }catch (e : Exception){

        }
    }

    private fun update() {
        for (notes in mNotes) {
            if (notes == null) {
                continue
            }
            notes.calculateNextStep()
        }


        postInvalidate()

        // Any state other than RUNNING ends the chain after this tick, which is how pause() and
        // stop() take effect.
        if (mFallNotesState == FallNotesState.RUNNING) {
            postDelayed(updateRunnable, 30)
        }
    }

    private fun resize(image: Drawable?): Drawable {

        val bitmapOrig: Bitmap = (image as BitmapDrawable).bitmap; val bitmapResized: Bitmap = Bitmap.createScaledBitmap(
            bitmapOrig, 24, 24, false);
        return BitmapDrawable(resources, bitmapResized);
    }

    init {
        initAttrs(context, attrs, defStyleAttr)

        // get resource image and resize it
        for (i in myImageList) {
            images.add(resize(ContextCompat.getDrawable(context, i)))
        }
    }

    /**
     * Same steps as start(), without the try block or the returned view.
     */
    fun startNotesFall() {
        postDelayed({
            // As in start(): one update chain is enough.
            if (isRunning()) return@postDelayed
            mFallNotesState = FallNotesState.START

            mNotes = arrayOfNulls(mNotesCount)
            for (i in mNotes.indices) {
                val notes = Notes()
                mNotes[i] = notes
            }

            if (mFallNotesState == FallNotesState.START) {
                mFallNotesState = FallNotesState.RUNNING
                update()
            }
        },1000)
    }

    fun pause() {
        if (mFallNotesState == FallNotesState.RUNNING) {
            mFallNotesState = FallNotesState.PAUSE
        }
    }

    fun resume() {
        if (mFallNotesState == FallNotesState.PAUSE) {
            mFallNotesState = FallNotesState.RUNNING
            // The chain ended at pause(), so it is started again.
            removeCallbacks(updateRunnable)
            update()
        }
    }

    /**
     * Unlike pause(), this works from any state; resume() does not restart from STOP, so only
     * start() or startNotesFall() can.
     */
    fun stop() {
        mFallNotesState = FallNotesState.STOP
    }

    fun isRunning(): Boolean {
        return mFallNotesState == FallNotesState.RUNNING
    }

    /**
     * START lasts only between being set and becoming RUNNING in the same posted block.
     */
    private enum class FallNotesState {
        START, PAUSE,
        RUNNING, STOP
    }

}
