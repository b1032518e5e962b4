package com.tellavio.socialfake.tikjoke.model

class SettingData(
    var isInboxNotificationEnabled: Boolean = true,
    var isMessageNotificationEnabled: Boolean = true,
    var isDynamicFollowersEnabled: Boolean = true,
    var isDynamicLikesEnabled: Boolean = true,
    var isDarkMode: Boolean = false,
    var startingLiveOnlineUsers: Long = 100L,
    var maxLiveOnlineUsers: Long = 10000L,
    // 2 is the normal pace: the engine's own comment delay
    var liveCommentSpeed: Int = 2
) {
    companion object {
        /**
         * A new object on every read, so loading or saving settings never changes the defaults.
         */
        val default: SettingData
            get() = SettingData()
    }
}
