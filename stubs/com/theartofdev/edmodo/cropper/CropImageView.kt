// Stand-in for Android-Image-Cropper's CropImageView (not served here): shows an image, rotates, flips and
// crops real pixels to a centred frame of a fixed aspect ratio.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Stand-in for CropImageView of Android-Image-Cropper (com.theartofdev.edmodo), which no registry
 * here serves. Only the members the media picker calls: it shows a bitmap or an image Uri (decoded
 * on the calling thread, at most 2048 px a side), rotates and flips the pixels, and crops to the
 * largest centred frame of the fixed aspect ratio (the whole image while the ratio is free). The
 * frame is drawn over the image; it cannot be dragged.
 */
class CropImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var bitmap: Bitmap? = null
    private var aspectX = 1
    private var aspectY = 1
    private var fixedAspectRatio = false
    private val crop = Rect()
    private val paint = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 4f; color = Color.WHITE }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int) {
        aspectX = aspectRatioX
        aspectY = aspectRatioY
        resetCrop()
    }

    fun setFixedAspectRatio(fixed: Boolean) {
        fixedAspectRatio = fixed
        resetCrop()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        bitmap = bm
        super.setImageBitmap(bm)
        resetCrop()
    }

    fun setImageUriAsync(uri: Uri) {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true; inSampleSize = 1 }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        while (maxOf(options.outWidth, options.outHeight) / options.inSampleSize > 2048) options.inSampleSize *= 2
        options.inJustDecodeBounds = false
        setImageBitmap(context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) })
    }

    fun rotateImage(degrees: Int) = transform(Matrix().apply { postRotate(degrees.toFloat()) })

    fun flipImageHorizontally() = transform(Matrix().apply { postScale(-1f, 1f) })

    fun getCroppedImage(): Bitmap? =
        bitmap?.let { Bitmap.createBitmap(it, crop.left, crop.top, crop.width(), crop.height()) }

    private fun transform(matrix: Matrix) {
        bitmap?.let { setImageBitmap(Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, true)) }
    }

    private fun resetCrop() {
        val bm = bitmap ?: return
        var w = bm.width
        var h = bm.height
        if (fixedAspectRatio) {
            if (w.toLong() * aspectY > h.toLong() * aspectX) w = h * aspectX / aspectY else h = w * aspectY / aspectX
        }
        crop.set((bm.width - w) / 2, (bm.height - h) / 2, (bm.width + w) / 2, (bm.height + h) / 2)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap == null) return
        val frame = RectF(crop)
        imageMatrix.mapRect(frame)
        frame.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        canvas.drawRect(frame, paint)
    }
}
