package com.tellavio.socialfake.tikjoke.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.text.format.DateUtils
import android.util.Size
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.text.NumberFormat
import java.util.Date
import java.util.UUID

object Utility {

    /** The count with grouping separators, e.g. 12345 gives "12,345". */
    fun formatNumberAsNumberFormat(number: Long): String = NumberFormat.getInstance().format(number)

    /** How long ago the date was, e.g. "5 min. ago". */
    fun getTimeString(date: Date): String = DateUtils.getRelativeTimeSpanString(
        date.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE
    ).toString()

    fun getRandomImageName() = com.tellavio.library.play_media_picker.utils.Utility.getRandomImageName()

    fun getRandomVideoName() = "VID_${UUID.randomUUID()}.mp4"

    /** The size of MediaStore's MINI_KIND thumbnails. */
    fun getMiniThumbSize() = Size(512, 384)

    /** A frame of the video at a file path or content URI, or null when none can be read. */
    fun createThumbnail(context: Context, path: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            if (path.startsWith(ContentResolver.SCHEME_CONTENT)) retriever.setDataSource(context, Uri.parse(path))
            else retriever.setDataSource(path)
            retriever.frameAtTime
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }

    fun getGalleryVideoDocumentIntent() = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = "video/*"
    }

    /** The file path MediaStore keeps for the URI, or null when the provider has none. */
    fun getVideoPathFromUri(uri: Uri, contentResolver: ContentResolver): String? {
        return try {
            contentResolver.query(uri, arrayOf(MediaStore.Video.Media.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)) else null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun hideKeyboard(activity: Activity?, view: View) {
        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return cm?.activeNetworkInfo?.isConnected == true
    }
}
