/*
 * Robolectric tests for the app-info screen, screenshot sharing, the rate dialog and ads. Each
 * test starts a screen, clicks views by id, then checks the started intents, dialogs, toasts and
 * the analytics events read from FirebaseAnalytics. The helper open runs one of the app's
 * launchers against a blank host Activity, then builds whatever activity that launcher started, so
 * the launcher's intent and extras reach the screen under test. setUp clears the database, the
 * logged events and IronSource.requests, so later counts start at zero and event lists can be
 * compared by position.
 */
package com.tellavio.socialfake.tikjoke.settings

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.ironsource.mediationsdk.IronSource
import com.tellavio.library.playads.views.PlayBanner
import com.tellavio.socialfake.tikjoke.MainActivity
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.ShareActivity
import com.tellavio.socialfake.tikjoke.managers.FireBaseAnalyticsManager.SharePlatform
import com.tellavio.socialfake.tikjoke.resetDatabase
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InfoShareRateAdsTest {
    /**
     * Application context from Robolectric, used for preferences, files, the package manager and
     * the app's own package name.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read asks the FirebaseAnalytics instance for its current list; entries are
     * pairs of event name and Bundle, and the tests unwrap the Bundle with !!.
     */
    private val events get() = FirebaseAnalytics.getInstance(app).loggedEvents
    /**
     * Store link prefix; an expected link is this prefix plus a package name, e.g. the app's own
     * package for the rate action.
     */
    private val store = "market://details?id="

    @Before
    fun setUp() {
        // Clears rows left by earlier tests, since screens read their content from the database.
        resetDatabase()
        events.clear()
        IronSource.requests.clear()
    }

    @After
    fun tearDown() = resetDatabase()

    /**
     * Runs launch against a set-up blank Activity, takes the intent it started and builds that
     * class with the same intent. It fails with an exception if launch started nothing or used an
     * intent without an explicit component.
     */
    private fun open(launch: (Activity) -> Unit): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        launch(host)
        val intent = shadowOf(host).nextStartedActivity
        // Class.forName returns Class<*>, so the cast to Class<Activity> is unchecked; passing
        // intent to buildActivity keeps the launcher's extras.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /**
     * Idles the main looper after the click so posted work runs, then returns the next started
     * intent or null. Reading nextStartedActivity consumes it, so each click in a sequence sees
     * only its own intent.
     */
    private fun Activity.click(id: Int): Intent? {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Picks the rate dialog out of all shown dialogs by its English positive button text "Rate
     * now" and by still showing; returns the last match, or null when there is none.
     */
    private fun rateDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && it.getButton(DialogInterface.BUTTON_POSITIVE)?.text == "Rate now" }

    @Test
    fun appInfoActionsOpenTheirTargetsAndSendTheirEvents() {
        val info = open { ActivityUtils.launchAppInfoActivity(it) }
        // The WhatsApp action targets the com.whatsapp package directly instead of going through a
        // chooser.
        assertEquals("com.whatsapp", info.click(R.id.tvWhatsappShare)!!.`package`)
        assertEquals(Intent.ACTION_CHOOSER, info.click(R.id.tvShare)!!.action)
        // Rate opens the store page of the app's own package.
        assertEquals("$store${app.packageName}", info.click(R.id.tvRate)!!.dataString)
        // The four sponsored cards are clicked in this order, and map keeps it, so the resulting
        // store links compare by position.
        val stores = listOf(R.id.cvCaveCruise, R.id.cvWhatsMock, R.id.cvFunsta, R.id.cvInstaDownloader)
            .map { info.click(it)!!.dataString }
        assertEquals(listOf("com.gladiapp.caveescape", "com.applylabs.whatsmock.free", "com.tellavio.instafake.funsta",
            "com.tellavio.utility.instadownloader").map { store + it }, stores)
        assertEquals("version 1.0.2", info.findViewById<android.widget.TextView>(R.id.tvVersion).text)

        // Seven events in click order: two shares (WhatsApp, then the chooser), one rate, then one
        // sponsored_installs per card.
        assertEquals(listOf("event_share_app", "event_share_app", "event_rate") + List(4) { "sponsored_installs" },
            events.map { it.first })
        assertEquals(listOf(SharePlatform.WHATSAPP, SharePlatform.SHARE_INTENT).map { it.platform },
            events.take(2).map { it.second!!.getString("platform") })
        // drop(3) skips the two share events and the rate event, leaving the four card events,
        // whose app_name must match the cards' string resources in click order.
        assertEquals(listOf(R.string.app_cave_cruise, R.string.app_whatsmock, R.string.app_funsta, R.string.app_insta_downloader)
            .map { info.getString(it) }, events.drop(3).map { it.second!!.getString("app_name") })
    }

    @Test
    fun shareScreenSendsTheScreenshotAsAnImageAndDeletesIt() {
        // A real 4x4 PNG in the app's external files directory, so the share screen has an
        // existing file to send and later delete.
        val shot = File(app.getExternalFilesDir(null), "shot.png")
        shot.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val whatsApp = Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.whatsapp")
        shadowOf(app.packageManager).addResolveInfoForIntent(whatsApp, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.whatsapp"; name = "Send" }
        })
        val screen = open { ShareActivity.launchActivity(it, shot.path, "CONTACTS") }
        // Both WhatsApp and mail must send this content URI, built from the "<package>.provider"
        // authority and the external_files path, rather than the raw file path.
        val uri = Uri.parse("content://${app.packageName}.provider/external_files/shot.png")

        val sent = screen.click(R.id.btWhatsAppShare)!!
        assertEquals(listOf("com.whatsapp", "image/*"), listOf(sent.`package`, sent.type))
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM))

        // No mail app answers mailto here: a generic mail intent goes through the chooser.
        val mail = screen.click(R.id.btMailShare)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The chooser wraps the mail intent in EXTRA_INTENT; the stream rides on that inner
        // intent.
        assertEquals(uri, mail.getParcelableExtra(Intent.EXTRA_STREAM))
        // The mail text is an empty string while the screen's own intent had no EXTRA_TEXT, so the
        // screen supplies the empty text.
        assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(screen.intent.hasExtra(Intent.EXTRA_TEXT))

        // With no Hangouts activity resolvable, the click starts nothing and only shows the "not
        // installed" toast.
        assertEquals(null, screen.click(R.id.btHangoutShare))
        assertEquals("Hangouts " + screen.getString(R.string.is_not_installed), ShadowToast.getTextOfLatestToast())
        // Hangouts is logged even though its share failed: three platform events, one per click,
        // in order.
        assertEquals(listOf(SharePlatform.WHATSAPP, SharePlatform.GMAIL, SharePlatform.HANGOUTS).map { it.platform },
            events.map { it.second!!.getString("platform") })

        // Delete asks for confirmation first; only after the positive button and an idle is the
        // file removed and the screen finishing.
        screen.click(R.id.ibDelete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shot.exists())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun rateDialogShowsOnceItsConditionsAreMetAndRatingOpensTheStore() {
        // The rate logic keeps its counters in the "app_rate" preferences, under the keys opens
        // and install_date.
        val prefs = app.getSharedPreferences("app_rate", Context.MODE_PRIVATE)
        // commit writes synchronously, so the MainActivity built next reads 20 opens with an
        // install time of now.
        prefs.edit().putInt("opens", 20).putLong("install_date", System.currentTimeMillis()).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(null, rateDialog())  // installed today: too early

        // Six days back: 6 * 24 * 3600 = 518400 seconds, times 1000L gives 518400000 ms, computed
        // as a long because of the final factor.
        prefs.edit().putLong("install_date", System.currentTimeMillis() - 6 * 24 * 3600 * 1000L).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        rateDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("$store${app.packageName}", shadowOf(main).nextStartedActivity.dataString)
        // Clears the recorded dialogs so the next rateDialog sees only what the third MainActivity
        // shows.
        ShadowDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // After rating, the same opens count and install date no longer bring the dialog back.
        assertEquals("rated: not asked again", null, rateDialog())
    }

    @Test
    fun rateUsAndDiscoverScanForceTheRateDialog() {
        val create = open { ActivityUtils.launchCreateContentActivity(it) }
        val cards = create.findViewById<RecyclerView>(R.id.rvCreate)
        // Without a measure and layout the RecyclerView has no children to click.
        cards.measure(0, 0); cards.layout(0, 0, 1000, 5000)
        // The last card is the rate-us card; clicking it shows the dialog without any of the
        // preference conditions set.
        cards.getChildAt(cards.adapter!!.itemCount - 1).performClick()
        assertTrue(rateDialog() != null)
        ShadowDialog.reset()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Switching to the discover tab makes ivScan available on the main activity.
        main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_discover
        shadowOf(Looper.getMainLooper()).idle()
        // The scan shows the rate dialog or the follow-us dialog, at even odds.
        repeat(40) { if (rateDialog() == null) main.click(R.id.ivScan) }
        assertTrue(rateDialog() != null)
    }

    @Test
    fun adScreensShowTheHouseBannerAndAnInterstitialOnResumeWhenAsked() {
        val info = open { ActivityUtils.launchAppInfoActivity(it) }
        val banner = info.findViewById<PlayBanner>(R.id.playBanner)
        val web = banner.findViewById<WebView>(com.tellavio.library.playads.R.id.webView)
        // The house banner loads its page into a WebView with a base URL under the bundled banner
        // assets.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.baseUrl.startsWith("file:///android_asset/banner/"))
        assertFalse("InfoActivity does not ask for interstitials", "showInterstitial" in IronSource.requests)

        open { ActivityUtils.launchBotCommentsActivity(it) }
        // The bot comments screen requests exactly one interstitial on resume.
        assertEquals(1, IronSource.requests.count { it == "showInterstitial" })
        open { ActivityUtils.launchSettingsActivity(it) }
        // The settings screen adds no request, so the count stays at 1.
        assertEquals(1, IronSource.requests.count { it == "showInterstitial" })
    }
}
