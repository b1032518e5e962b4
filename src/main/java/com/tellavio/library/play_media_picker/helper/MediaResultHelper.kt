package com.tellavio.library.play_media_picker.helper

import android.content.Intent

/** Reads the result extras that GalleryPickerActivity (directly or through CameraActivity) returns. */
class MediaResultHelper(data: Intent) {
    /** Name of the saved JPEG in ROOT_DIR/IMAGE_TYPE/[SUB_DIR]; set whenever the result is RESULT_OK. */
    val imageName: String = data.getStringExtra("IMAGE_NAME") ?: ""
}
