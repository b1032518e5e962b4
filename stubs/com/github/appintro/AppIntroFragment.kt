// Stand-in for AppIntro 6's slide (com.github.appintro): an image, a title and a description.
package com.github.appintro

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

class AppIntroFragment : Fragment() {

    val backgroundColor: Int get() = requireArguments().getInt(ARG_BG)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        fun text(value: String?, size: Float, tag: String) = TextView(context).apply {
            text = value
            textSize = size
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            this.tag = tag
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(48, 48, 48, 48)
            addView(text(args.getString(ARG_TITLE), 24f, TAG_TITLE))
            addView(ImageView(context).apply {
                setImageResource(args.getInt(ARG_IMAGE))
                tag = TAG_IMAGE
            }, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(text(args.getString(ARG_DESCRIPTION), 16f, TAG_DESCRIPTION))
        }
    }

    companion object {
        internal const val TAG_TITLE = "title"
        internal const val TAG_IMAGE = "image"
        internal const val TAG_DESCRIPTION = "description"
        private const val ARG_TITLE = "title"
        private const val ARG_DESCRIPTION = "description"
        private const val ARG_IMAGE = "image"
        private const val ARG_BG = "bg"

        fun newInstance(title: String, description: String, imageDrawable: Int, backgroundColor: Int) =
            AppIntroFragment().apply {
                arguments = bundleOf(ARG_TITLE to title, ARG_DESCRIPTION to description,
                    ARG_IMAGE to imageDrawable, ARG_BG to backgroundColor)
            }
    }
}
