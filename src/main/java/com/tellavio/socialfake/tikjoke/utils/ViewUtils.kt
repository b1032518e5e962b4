package com.tellavio.socialfake.tikjoke.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.model.MediaData
import java.io.File

/** How Glide fits a stored image into its ImageView. */
enum class GlideScaleMode { CENTER_CROP, FIT_CENTER }

object ViewUtils {

    /**
     * Loads the stored file of this name and type. Returns false, leaving the view as it is, when
     * there is no name or no such file.
     */
    fun setImageToImageView(
        context: Context?,
        imageView: ImageView,
        type: MediaData.ImageType,
        name: String?,
        scaleMode: GlideScaleMode = GlideScaleMode.CENTER_CROP
    ): Boolean {
        val path = ImageHelper.getFilePath(context ?: imageView.context, name, null, type, false) ?: return false
        val options = if (scaleMode == GlideScaleMode.FIT_CENTER) RequestOptions().fitCenter() else RequestOptions().centerCrop()
        Glide.with(imageView.context.applicationContext).load(File(path)).apply(options).into(imageView)
        return true
    }

    fun setTintToImageVector(imageView: ImageView, color: Int) {
        imageView.setColorFilter(color)
    }

    /** Puts the verified badge after the text, or removes it. */
    fun showVerifiedIcon(context: Context?, verified: Boolean, textView: TextView) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (verified) R.drawable.ic_verified else 0, 0)
        textView.compoundDrawablePadding = getPixelFromDP(context ?: textView.context, 4f).toInt()
    }

    /** The name in bold, then a space and the event in the given colour. */
    fun setTextSpanned(textView: TextView, name: String, event: String, color: Int) {
        val text = SpannableStringBuilder("$name $event")
        text.setSpan(ForegroundColorSpan(color), name.length, text.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        text.setSpan(StyleSpan(Typeface.BOLD), 0, name.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        textView.text = text
    }

    /** Sets the drawable, sized sizeDp square, on each side that is true. */
    fun addDrawableToTextview(
        context: Context, textView: TextView, drawableRes: Int, sizeDp: Float, paddingDp: Int,
        left: Boolean, top: Boolean, right: Boolean, bottom: Boolean
    ) {
        val size = getPixelFromDP(context, sizeDp).toInt()
        val drawable = ContextCompat.getDrawable(context, drawableRes)
        drawable?.setBounds(0, 0, size, size)
        textView.setCompoundDrawables(
            if (left) drawable else null, if (top) drawable else null,
            if (right) drawable else null, if (bottom) drawable else null
        )
        textView.compoundDrawablePadding = getPixelFromDP(context, paddingDp.toFloat()).toInt()
    }

    fun getPixelFromDP(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** Shows the view, then after startOffset fades it out over duration and hides it. */
    fun fadeoutView(view: View, duration: Long, startOffset: Long) {
        view.animate().cancel()
        view.alpha = 1f
        view.visibility = View.VISIBLE
        view.animate().alpha(0f).setDuration(duration).setStartDelay(startOffset)
            .withEndAction { view.visibility = View.GONE; view.alpha = 1f }
    }
}
