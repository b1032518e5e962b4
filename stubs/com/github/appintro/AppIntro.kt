// Stand-in for AppIntro 6 (com.github.appintro), which no registry here serves: only the members
// IntroActivity calls. Slides sit in a ViewPager2 with Skip, Next and Done buttons.
package com.github.appintro

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

abstract class AppIntro : AppCompatActivity() {

    private val slides = mutableListOf<Fragment>()
    private var colorTransitions = false
    private lateinit var pager: ViewPager2
    private lateinit var skip: Button
    private lateinit var next: Button
    private lateinit var done: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        pager = ViewPager2(this).apply { id = View.generateViewId() }
        skip = button("Skip") { onSkipPressed(currentSlide()) }
        next = button("Next") { pager.currentItem += 1 }
        done = button("Done") { onDonePressed(currentSlide()) }
        val bar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(skip)
            addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
            addView(next)
            addView(done)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(pager, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(bar)
        })
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = slides.size
            override fun createFragment(position: Int) = slides[position]
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
                val from = colorOf(position)
                val to = if (colorTransitions) colorOf(position + 1) else from
                pager.setBackgroundColor(ArgbEvaluator().evaluate(offset, from, to) as Int)
            }

            override fun onPageSelected(position: Int) = updateButtons()
        })
    }

    private fun button(text: String, onClick: () -> Unit) = Button(this).apply {
        this.text = text
        setOnClickListener { onClick() }
    }

    private fun colorOf(position: Int) =
        (slides.getOrNull(position) as? AppIntroFragment)?.backgroundColor ?: Color.TRANSPARENT

    private fun currentSlide() = slides.getOrNull(pager.currentItem)

    private fun updateButtons() {
        val last = pager.currentItem >= slides.size - 1
        pager.setBackgroundColor(colorOf(pager.currentItem))
        next.visibility = if (last) View.GONE else View.VISIBLE
        done.visibility = if (last) View.VISIBLE else View.GONE
        if (skip.visibility != View.GONE) skip.visibility = if (last) View.INVISIBLE else View.VISIBLE
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        pager.adapter?.notifyItemInserted(slides.size - 1)
        updateButtons()
    }

    fun setColorTransitionsEnabled(enabled: Boolean) {
        colorTransitions = enabled
    }

    fun setSkipButtonEnabled(enabled: Boolean) {
        skip.visibility = if (enabled) View.VISIBLE else View.GONE
        updateButtons()
    }

    fun setTransformer(type: AppIntroPageTransformerType) {
        pager.setPageTransformer(type.transformer)
    }

    open fun onSkipPressed(currentFragment: Fragment?) {}

    open fun onDonePressed(currentFragment: Fragment?) {}
}
