/*
 * A WebView whose every constructor passes its superclass a context made by
 * createConfigurationContext from an empty Configuration, instead of the caller's context. The
 * view is therefore built with that derived context rather than the one it was given.
 */
package com.tellavio.library.playads.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebView

open class LollipopFixedWebView : WebView {

    constructor(context: Context) : super(getFixedContext(context))
    constructor(context: Context, attrs: AttributeSet) : super(getFixedContext(context), attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        getFixedContext(context),
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) :
            super(getFixedContext(context), attrs, defStyleAttr, defStyleRes)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, privateBrowsing: Boolean) :
            super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing)

    companion object {
        // Each call returns a new context rather than the one passed in, so the view's context is
        // not the caller's Activity.
        fun getFixedContext(context: Context): Context {
            return context.createConfigurationContext(Configuration())
        }
    }
}
