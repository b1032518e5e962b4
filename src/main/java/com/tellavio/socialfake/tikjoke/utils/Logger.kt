package com.tellavio.socialfake.tikjoke.utils

import android.content.Context
import android.util.Log
import android.widget.Toast

/**
 * Log lines below the set level are dropped; toasts are messages for the user and always show.
 */
object Logger {
    private const val TAG = "TikJoke"

    enum class LogLevel { DEBUG, ERROR, NONE }

    private var logLevel = LogLevel.DEBUG

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun d(message: String) {
        if (logLevel <= LogLevel.DEBUG) Log.d(TAG, message)
    }

    fun e(message: String) {
        if (logLevel <= LogLevel.ERROR) Log.e(TAG, message)
    }

    fun displayToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
