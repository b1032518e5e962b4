package com.tellavio.library.play_media_picker.utils

import android.util.Size

object Utility {
    /** A unique JPEG file name, e.g. IMG_1700000000000_4821.jpg. */
    fun getRandomImageName() = "IMG_${System.currentTimeMillis()}_${(1000..9999).random()}.jpg"

    /** The size of MediaStore's MICRO_KIND thumbnails. */
    fun getMicroThumbSize() = Size(96, 96)
}
