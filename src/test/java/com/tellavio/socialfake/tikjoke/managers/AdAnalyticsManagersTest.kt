/*
 * Checks, under Robolectric, three things. The IronSource ad manager reports a loaded interstitial
 * to AdHelper and asks for another after one is shown. A BaseAdManager subclass reports readiness
 * from its two loaded flags. The Firebase analytics manager drops events sent before init and logs
 * them with their parameters after it. The managers and IronSource keep state in process-wide
 * objects, so each test first clears that state.
 */
package com.tellavio.socialfake.tikjoke.managers

import android.app.Activity
import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.google.firebase.analytics.FirebaseAnalytics
import com.ironsource.mediationsdk.IronSource
import com.tellavio.socialfake.tikjoke.utils.AdHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdAnalyticsManagersTest {

    /** Screens started by earlier test classes set these singletons up; start from the app's first state. */
    @Before
    fun freshSingletons() {
        // Sets a declared, possibly private, field by reflection. A null target addresses a static
        // field, such as each manager's cached INSTANCE.
        fun reset(owner: Class<*>, target: Any?, field: String, value: Any?) =
            owner.getDeclaredField(field).apply { isAccessible = true }.set(target, value)
        // With both IronSource flags back at false, setup goes through its init path again rather
        // than finding an earlier run's state.
        reset(IronSource::class.java, IronSource, "initialized", false)
        reset(IronSource::class.java, IronSource, "interstitialReady", false)
        IronSource.requests.clear()
        AdHelper.loaded.clear()
        reset(IronSourceAdManager::class.java, null, "INSTANCE", null)
        reset(FireBaseAnalyticsManager::class.java, null, "INSTANCE", null)
    }

    @Test
    fun ironSourceInterstitialsReportToAdHelperAndReloadAfterShowing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = IronSourceAdManager.instance
        // No setup has run yet, so there is no interstitial and showing reports false.
        assertEquals(false, manager.showInterstitialAd(activity))

        manager.setup(activity)
        // One init call covers both ad units, recorded as a single request string.
        assertTrue(IronSource.requests.contains("init placeholder INTERSTITIAL, BANNER"))
        assertTrue(AdHelper.AdType.IRONSOURCE in AdHelper.loaded)
        assertTrue(manager.isInterstitialLoaded())

        // After this there are two loadInterstitial requests in all: the first from setup, the
        // second from the reload once the shown ad closes.
        assertTrue(manager.showInterstitialAd(activity))
        // closing the ad counts as complete, and AdHelper asks for the next one at once
        assertEquals(2, IronSource.requests.count { it == "loadInterstitial" })
        assertTrue(manager.isInterstitialLoaded())
    }

    @Test
    fun aNetworkThatMarksItsAdsLoadedReportsThemReady() {
        // The anonymous subclass sets the protected flags directly, so the two checks below test
        // only that the getters read them.
        val network = object : BaseAdManager() {
            init { mInterstitialAdLoaded = true; mVideoAdLoaded = true }
        }
        assertTrue(network.isInterstitialLoaded())
        assertTrue(network.isRewardedVideoLoaded())
    }

    @Test
    fun analyticsDropsEventsBeforeInitAndSendsThemAfter() {
        val context = RuntimeEnvironment.getApplication()
        val events = FirebaseAnalytics.getInstance(context).loggedEvents
        // The manager is taken before init so the first event can be sent while it is still
        // uninitialised.
        val manager = FireBaseAnalyticsManager.getInstance()
        // Sent before init, so the logged-event list checked next stays empty.
        manager.sendRateAnalytics("InfoActivity")
        assertTrue(events.isEmpty())

        manager.init(context)
        manager.sendSponsoredInstallsAnalytics("Funsta", FireBaseAnalyticsManager.Action.CLICK)
        // single() also fails if the pre-init rate event had been kept, since there would then be
        // two entries.
        val (name, params) = events.single()
        assertEquals("sponsored_installs", name)
        assertEquals("Funsta", params!!.getString("app_name"))
        assertEquals("click", params.getString("action"))
    }
}
