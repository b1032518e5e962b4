/*
 * Runs a six-slide onboarding sequence on top of the AppIntro library and then moves the user on
 * to creating a profile. onCreate builds every slide up front, enabling colour transitions and a
 * parallax page effect. Only the first slide gets a background chosen at random. Both ways out,
 * skip and done, run the same three steps in the same order: record the intro as shown, finish
 * this activity, and launch the profile-creation screen.
 */
package com.tellavio.socialfake.tikjoke

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.github.appintro.AppIntro
import com.github.appintro.AppIntroFragment
import com.github.appintro.AppIntroPageTransformerType
import com.tellavio.socialfake.tikjoke.managers.TutorialManager
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils

import kotlin.random.Random

class IntroActivity : AppIntro() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With transitions enabled, the background blends from one slide's colour into the next
        // one's while the user swipes.
        setColorTransitionsEnabled(true)

        // (0..1).random returns 0 or 1 with equal chance: 1 picks the dark blue and 0 picks the
        // dark red, so launches differ only on the welcome slide.
        val randomBgColor =
            if ((0..1).random(Random) == 1) {
                R.color.tiktok_blue_dark
            } else {
                R.color.tiktok_red_dark
            }

        addSlide(
            AppIntroFragment.newInstance(
                title = getString(R.string.welcome),
                description = getString(R.string.into_description_1),
                imageDrawable = R.drawable.tikjoke,
                backgroundColor = ContextCompat.getColor(applicationContext, randomBgColor)
            )
        )

        // From the second slide on, every slide uses the same intro_bg colour, so the random
        // colour fades into it on the first swipe.
        addSlide(
            AppIntroFragment.newInstance(
                title = getString(R.string.into_title_2),
                description = getString(R.string.into_description_2),
                imageDrawable = R.drawable.intro_star_icon_no_bg,
                backgroundColor = ContextCompat.getColor(applicationContext, R.color.intro_bg)
            )
        )

        addSlide(
            AppIntroFragment.newInstance(
                title = getString(R.string.into_title_3),
                description = getString(R.string.into_description_3),
                imageDrawable = R.drawable.intro_users_icon_no_bg,
                backgroundColor = ContextCompat.getColor(applicationContext, R.color.intro_bg)
            )
        )

        addSlide(
            AppIntroFragment.newInstance(
                title = getString(R.string.into_title_4),
                description = getString(R.string.into_description_4),
                imageDrawable = R.drawable.intro_live_icon_no_bg,
                backgroundColor = ContextCompat.getColor(applicationContext, R.color.intro_bg)
            )
        )

        addSlide(
            AppIntroFragment.newInstance(
                title = getString(R.string.into_title_5),
                description = getString(R.string.into_description_5),
                imageDrawable = R.drawable.intro_reel_icon_no_bg,
                backgroundColor = ContextCompat.getColor(applicationContext, R.color.intro_bg)
            )
        )

        addSlide(
            AppIntroFragment.newInstance(
                title = getString(R.string.into_title_6),
                description = getString(R.string.into_description_6),
                imageDrawable = R.drawable.intro_playbot_icon,
                backgroundColor = ContextCompat.getColor(applicationContext, R.color.intro_bg)
            )
        )

        setTransformer(AppIntroPageTransformerType.Parallax(1.0, -1.0, 2.0))
        // With the skip button disabled, Done on the last slide is the expected way out, yet
        // onSkipPressed still keeps the same exit steps.
        setSkipButtonEnabled(false)
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        // The intro is marked as shown before the activity finishes, so TutorialManager has the
        // flag even if the launch that follows fails.
        TutorialManager.setIntroShown()
        // Finishing before the launch takes the intro off the back stack, so pressing Back on the
        // profile screen does not bring the slides back.
        finish()
        ActivityUtils.launchCreateProfileUserActivity(this, null)
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        // Same sequence as in onSkipPressed; if the exit steps change, both overrides need to
        // change together.
        TutorialManager.setIntroShown()
        finish()
        ActivityUtils.launchCreateProfileUserActivity(this, null)
    }
}
