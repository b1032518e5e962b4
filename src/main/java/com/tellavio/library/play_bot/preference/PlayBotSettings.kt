package com.tellavio.library.play_bot.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * play_bot's stored settings, kept in the "play_bot_settings" preferences opened by
 * PlayBotEngine.init.
 */
object PlayBotSettings {
    private const val ALLOW_BOT_USERS = "allow_bot_users"

    private lateinit var preferences: SharedPreferences

    internal fun init(context: Context) {
        preferences = context.getSharedPreferences("play_bot_settings", Context.MODE_PRIVATE)
    }

    fun saveAllowBotUsers(allow: Boolean) {
        preferences.edit().putBoolean(ALLOW_BOT_USERS, allow).apply()
    }
}
