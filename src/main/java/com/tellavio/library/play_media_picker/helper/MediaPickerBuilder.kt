package com.tellavio.library.play_media_picker.helper

class MediaPickerBuilder {
    /** The kind of media a picker result holds, passed as the MEDIA_TYPE result extra. */
    enum class MediaType { IMAGE }
}
