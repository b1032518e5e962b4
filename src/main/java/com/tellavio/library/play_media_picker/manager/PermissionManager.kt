package com.tellavio.library.play_media_picker.manager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Checks and requests the runtime permissions of the picker and of the app (which reaches it
 * through getInstance()). Reading pictures needs READ_MEDIA_IMAGES from API 33 on.
 */
object PermissionManager {
    private const val PERMISSION_CAMERA = 101
    private const val PERMISSION_CAMERA_AND_RECORD_AUDIO = 102

    private val readImagesPermission =
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE

    fun getInstance() = this

    fun isCameraPermissionAllowed(context: Context) = isAllowed(context, Manifest.permission.CAMERA)

    fun isRecordAudioPermissionAllowed(context: Context) = isAllowed(context, Manifest.permission.RECORD_AUDIO)

    fun isReadExternalStorageAllowed(context: Context) = isAllowed(context, readImagesPermission)

    fun requestCameraPermission(activity: Activity, message: String) =
        request(activity, message, PERMISSION_CAMERA, Manifest.permission.CAMERA)

    fun requestCameraAndRecordAudioPermission(activity: Activity, message: String) = request(
        activity, message, PERMISSION_CAMERA_AND_RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
    )

    fun requestReadExternalStoragePermission(activity: Activity, message: String, requestCode: Int) =
        request(activity, message, requestCode, readImagesPermission)

    private fun isAllowed(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** The message is shown when the user has refused once before and the system asks for a reason. */
    private fun request(activity: Activity, message: String, requestCode: Int, vararg permissions: String) {
        if (message.isNotEmpty() && permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
}
