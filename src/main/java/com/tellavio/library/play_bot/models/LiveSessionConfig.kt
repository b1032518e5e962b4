package com.tellavio.library.play_bot.models

data class LiveSessionConfig(val startingOnline: Long, val maxOnline: Long)
