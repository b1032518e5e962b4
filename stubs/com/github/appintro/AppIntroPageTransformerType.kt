// Stand-in for AppIntro 6's page transformers (com.github.appintro): only Parallax is called.
package com.github.appintro

import android.view.View
import androidx.viewpager2.widget.ViewPager2

sealed class AppIntroPageTransformerType {
    internal abstract val transformer: ViewPager2.PageTransformer

    /** Title, image and description move at their own speed while a slide is swiped. */
    class Parallax(
        private val titleParallaxFactor: Double,
        private val imageParallaxFactor: Double,
        private val descriptionParallaxFactor: Double
    ) : AppIntroPageTransformerType() {
        override val transformer = ViewPager2.PageTransformer { page, position ->
            fun move(tag: String, factor: Double) {
                page.findViewWithTag<View>(tag)?.translationX = (-position * page.width * factor).toFloat()
            }
            if (position > -1 && position < 1) {
                move(AppIntroFragment.TAG_TITLE, titleParallaxFactor)
                move(AppIntroFragment.TAG_IMAGE, imageParallaxFactor)
                move(AppIntroFragment.TAG_DESCRIPTION, descriptionParallaxFactor)
            }
        }
    }
}
