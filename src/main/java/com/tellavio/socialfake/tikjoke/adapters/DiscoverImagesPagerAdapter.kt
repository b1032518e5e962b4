/*
 * Pages through a list of drawable resource ids in a ViewPager, inflating one image layout per
 * page and removing it when the pager discards it; ids are appended with addImages.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.tellavio.socialfake.tikjoke.R

class DiscoverImagesPagerAdapter : PagerAdapter() {

    private val images: MutableList<Int> = arrayListOf()

    override fun getCount(): Int {
        return images.size
    }

    /**
     * Page keys are the inflated root views themselves, as returned by instantiateItem; this cast
     * and the one in destroyItem assume that root is a ConstraintLayout.
     */
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o as ConstraintLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater =
            container.context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout =
            inflater.inflate(R.layout.layout_discover_image_item, container, false)

        val ivImage = layout.findViewById<ImageView>(R.id.ivImage)
        ivImage.setImageResource(images[position])

        container.addView(layout)
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as ConstraintLayout)
    }

    fun addImages(i: ArrayList<Int>) {
        images.addAll(i)
    }
}
