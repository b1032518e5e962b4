/*
 * Describes one picked or stored media file: name, caption, subfolder, media kind, image category,
 * size and which picker supplied it, and decodes a stored integer into MediaType by ordinal.
 */
package com.tellavio.socialfake.tikjoke.model

data class MediaData(
    var imageName: String? = null,
    var imageCaption: String? = null,
    var subDir: String? = null,
    var mediaType: MediaType? = null,
    // image type -> exported, profile etc
    var imageType: ImageType = ImageType.MEDIA,
    var isWallpaper: Boolean? = null,
    var imageWidth: Int? = null,
    var imageHeight: Int? = null,
    var pickerType: PickerType? = null,
) {
    /*Picker types*/
    enum class PickerType {
        CAMERA_ONLY,
        GALLERY_ONLY,
        CAMERA_GALLERY
    }

    /*Media types*/
    enum class MediaType {
        IMAGE, VIDEO, AUDIO;

        companion object {
            /**
             * Returns the constant whose ordinal equals value, or null when none matches, e.g. 1
             * gives VIDEO and 5 gives null.
             */
            fun getMediaType(value: Int): MediaType? {

                for (m in values()) {
                    if (value == m.ordinal) {
                        return m
                    }
                }

                return null
            }
        }
    }

    /*Image types*/
    enum class ImageType(val type: String) {
        PROFILE("Profile"),
        ALBUM("Album"),
        MEDIA("Media"),
        EXPORTED("Exported"),
        STATUS("Status"),
        REEL_VIDEO("ReelVideo"),
        VIDEO_THUMB("VideoThumb"),
        BOT_PROFILE("BotProfile"),
        TMP("_tmp")
    }
}
