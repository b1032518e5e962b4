package com.tellavio.socialfake.tikjoke.managers

/** The app checks permissions through the media picker's manager: one implementation for both. */
typealias PermissionManager = com.tellavio.library.play_media_picker.manager.PermissionManager
