package com.tellavio.library.play_bot.models

import java.util.Date

data class PlayMessage(val message: String, val date: Date)
