/*
 * A layout that shows one banner in an embedded web view and opens the app's store listing when
 * tapped. loadBanner takes the next banner from PlayAd, and showBanner then renders it, so
 * loadBanner must come first. PlayAd is told to advance its rotation only when the page finishes
 * loading, so a load that never finishes leaves the same banner as next. Touches on the web view
 * reach this layout's click listener through a touch listener.
 */
package com.tellavio.library.playads.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.tellavio.library.playads.PlayAd
import com.tellavio.library.playads.R
import com.tellavio.library.playads.models.BannerData
import com.tellavio.library.playads.utils.Constants.HTML
import com.tellavio.library.playads.utils.Utility

open class PlayBanner: RelativeLayout {

    constructor(context: Context?) : super(context) {
        initBanner()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initBanner()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initBanner()
    }

    /**
     * Set in initBanner, which every constructor calls, so it exists before loadBanner or
     * showBanner run.
     */
    private lateinit var webView: LollipopFixedWebView
    /**
     * Null until loadBanner finds a banner; while it is null, taps do nothing and showBanner
     * returns early.
     */
    private var bannerData: BannerData? = null

    private fun initBanner() {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.web_view_320_50, null)
        webView = view.findViewById(R.id.webView) as LollipopFixedWebView
        // JavaScript is needed for the template's changeDivContent and javaBlink calls made after
        // load.
        webView.settings.javaScriptEnabled = true
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false

        setOnClickListener {
            val currentBanner = bannerData
            currentBanner?.let {
                Utility.openAppInPlayStore(context, currentBanner.appPackage)
            }
        }

        // A finger lifted over the web view becomes performClick on this layout, which runs the
        // listener above. Other actions return false, so the web view still handles them.
        webView.setOnTouchListener { _, event ->
            bannerData ?: return@setOnTouchListener false
            if (event.action == MotionEvent.ACTION_UP) {
                performClick()
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }

        addView(view)
        // The 320 by 50 size is in pixels, not dp.
        layoutParams = LayoutParams(320, 50)
    }

    fun loadBanner() {
        // Sets null when every listed app is installed or PlayAd.init was never called, and
        // showBanner then draws nothing.
        bannerData = PlayAd.getNextBanner()
    }

    fun showBanner() {
        val currentBanner = bannerData ?: return
        // A page URL takes precedence over the base URL when both are set.
        if (currentBanner.htmlUrl != null) {
            webView.loadUrl(currentBanner.htmlUrl)
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    PlayAd.onAdShown(currentBanner)
                }
            }
        } else if (currentBanner.baseUrl != null) {
            // The shared template is loaded with the banner's asset directory as its base, so its
            // relative images come from that directory.
            webView.loadDataWithBaseURL(currentBanner.baseUrl, HTML.BANNER_HTML, "text/html", "UTF-8", null);
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    val appName = currentBanner.appName
                    // Runs only after load, when the template's functions and app_name element
                    // exist; the placeholder text App Name is replaced by the banner's appName.
                    webView.evaluateJavascript("changeDivContent(\"$appName\");", null)
                    webView.evaluateJavascript("javaBlink();", null)
                    PlayAd.onAdShown(currentBanner)

                }
            }
        }

    }
}
