package com.tellavio.socialfake.tikjoke.utils

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat

/** Counts from 1000 up are shortened: 999 stays "999", 1500 gives "1.5K", 2300000 gives "2.3M". */
fun Long.formatNumberAsReadableFormat(): String {
    var value = toDouble()
    var unit = 0
    while (value >= 1000 && unit < 3) {
        value /= 1000
        unit++
    }
    if (unit == 0) return toString()
    val format = DecimalFormat("#.#").apply { roundingMode = RoundingMode.DOWN }
    return format.format(value) + "KMB"[unit - 1]
}

@JvmName("formatNumber")
fun formatNumberAsReadableFormat(number: Long) = number.formatNumberAsReadableFormat()

/** A null resource shows the placeholder, which also stands in while loading and on errors. */
fun ImageView.loadImageFromResourceCenterCropped(res: Int?, placeholder: Int) {
    Glide.with(context.applicationContext).load(res ?: placeholder).placeholder(placeholder)
        .error(placeholder).centerCrop().into(this)
}

@JvmName("loadResourceCenterCropped")
fun loadImageFromResourceCenterCropped(imageView: ImageView, res: Int?, placeholder: Int) =
    imageView.loadImageFromResourceCenterCropped(res, placeholder)

fun ImageView.loadImageFromResource(res: Int) {
    Glide.with(context.applicationContext).load(res).into(this)
}

/** A null or empty path is ignored. */
fun ImageView.loadImageFromPath(path: String?) {
    if (!TextUtils.isEmpty(path)) Glide.with(context.applicationContext).load(File(path!!)).into(this)
}

@JvmName("loadPath")
fun loadImageFromPath(imageView: ImageView, path: String?) = imageView.loadImageFromPath(path)

fun ImageView.setIconAndShow(icon: Int) {
    setImageResource(icon)
    visibility = View.VISIBLE
}

fun ImageView.setIconWithTintAndShow(icon: Int, tint: Int) {
    setIconAndShow(icon)
    setColorFilter(tint)
}

@JvmName("setIconWithTint")
fun setIconWithTintAndShow(imageView: ImageView, icon: Int, tint: Int) = imageView.setIconWithTintAndShow(icon, tint)

/** Empty text hides the view (GONE); other text is shown. */
fun setTextOrHide(textView: TextView?, text: String?) {
    textView ?: return
    textView.text = text
    textView.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
}

/** INVISIBLE keeps the view's space. */
fun setVisibleInvisible(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}
