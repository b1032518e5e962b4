package com.tellavio.library.play_bot.models

data class PlayChatMessage(
    val playUser: PlayUser,
    val playMessages: List<PlayMessage>,
    var isRead: Boolean = false,
)
