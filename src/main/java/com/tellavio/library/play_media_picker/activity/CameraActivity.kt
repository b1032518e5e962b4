/*
 * Shows a live CameraView in picture mode, lets the user take one photo, then hands it to
 * GalleryPickerActivity for cropping and passes that result back. Capture options come from the
 * launching intent in onCreate and are forwarded unchanged to the crop step. The camera opens in
 * onResume only when both camera and record-audio permissions are held, and closes in onPause.
 * isCaptured and capturedImagePath are shared state that switch the capture and flash buttons
 * between live and review roles.
 */
package com.tellavio.library.play_media_picker.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Mode
import com.tellavio.library.play_media_picker.R
import com.tellavio.library.play_media_picker.helper.ImageHelper
import com.tellavio.library.play_media_picker.manager.PermissionManager
import java.io.File

class CameraActivity : AppCompatActivity(), View.OnClickListener {

  /**
   * Passed to the crop step as REQUEST_CODE; it stays 0 unless the intent supplies one.
   */
  private var requestCode: Int = 0
  /**
   * These defaults apply whenever the intent lacks the matching extra. onCreate only overwrites
   * them, and cropImage forwards them.
   */
  private var rootDir: String = "RootDir"
  private var imageDir: String = "Image"
  private var imageName: String? = null
  private var subDir: String? = null
  private var isSquare: Boolean = false
  private var maxImageWidth: Int = 1024
  private var maxImageHeight: Int = 1024

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.play_picker_activity_camera)

    // Each extra is read only when present, and string extras fall back to the current default if
    // null, so a missing or null extra keeps the value above.
    if (intent.hasExtra("REQUEST_CODE")) {
      requestCode = intent.getIntExtra("REQUEST_CODE", requestCode)
    }
    if (intent.hasExtra("ROOT_DIR")) {
      rootDir = intent.getStringExtra("ROOT_DIR") ?: rootDir
    }
    if (intent.hasExtra("IMAGE_TYPE")) {
      imageDir = intent.getStringExtra("IMAGE_TYPE") ?: imageDir
    }
    if (intent.hasExtra("IMAGE_NAME")) {
      imageName = intent.getStringExtra("IMAGE_NAME")
    }
    if (intent.hasExtra("SUB_DIR")) {
      subDir = intent.getStringExtra("SUB_DIR") ?: subDir
    }
    if (intent.hasExtra("IS_SQUARE_IMAGE")) {
      isSquare =
        intent.getBooleanExtra("IS_SQUARE_IMAGE", isSquare)
    }
    if (intent.hasExtra("IMAGE_WIDTH")) {
      maxImageWidth = intent.getIntExtra("IMAGE_WIDTH", maxImageWidth)
    }
    if (intent.hasExtra("IMAGE_HEIGHT")) {
      maxImageHeight = intent.getIntExtra("IMAGE_HEIGHT", maxImageHeight)
    }

    // Runs after setContentView so every findViewById in initUI resolves against the inflated
    // layout.
    initUI()
  }

  private fun initUI() {
    findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
    findViewById<ImageView>(R.id.ivCapture).setOnClickListener(this)
    findViewById<ImageView>(R.id.ivFlipCamera).setOnClickListener(this)
    findViewById<ImageView>(R.id.ivFlash).setOnClickListener(this)
    findViewById<CameraView>(R.id.cameraView).addCameraListener(cameraListener)
    findViewById<CameraView>(R.id.cameraView).mode = Mode.PICTURE

    // isCaptured is still false here, so the capture button gets its idle record shape.
    toggleFlash()
    toggleRecordButtonUI(false)
  }

  /**
   * CameraView delivers each photo from takePicture here, and onPictureCaptured stores and shows
   * it.
   */
  private val cameraListener: CameraListener = object : CameraListener() {
    override fun onPictureTaken(result: PictureResult) {
      super.onPictureTaken(result)
      onPictureCaptured(result)
    }
  }

  override fun onResume() {
    super.onResume()
    // Passing true makes a missing permission trigger a request rather than an immediate finish.
    openCloseCamera(true, true)
  }

  override fun onPause() {
    openCloseCamera(false, true)
    super.onPause()
  }

  /**
   * Opening needs both the camera and record-audio permissions. open() and close() are called only
   * when the state differs, so repeated calls from onResume, onPause and capture do not reopen or
   * reclose the camera.
   */
  private fun openCloseCamera(open: Boolean, requestPermission: Boolean) {
    if (open) {
      if (PermissionManager.isCameraPermissionAllowed(applicationContext) && PermissionManager.isRecordAudioPermissionAllowed(
          applicationContext
        )
      ) {
        if (!findViewById<CameraView>(R.id.cameraView).isOpened) {
          findViewById<CameraView>(R.id.cameraView).open()
        }
      } else {
        if (requestPermission)
          // The answer arrives in onRequestPermissionsResult, which retries with requestPermission
          // false, so a second failed check finishes the activity instead of asking again.
          PermissionManager.requestCameraAndRecordAudioPermission(this, "Camera Permission required")
        else finish()
      }
    } else {
      if (findViewById<CameraView>(R.id.cameraView).isOpened) {
        findViewById<CameraView>(R.id.cameraView).close()
      }
    }
  }

  private fun switchCamera() {
    // Facing is flipped only while the camera is open.
    if (findViewById<CameraView>(R.id.cameraView).isOpened) {
      findViewById<CameraView>(R.id.cameraView).toggleFacing()
      toggleFlash()
    }
  }

  private fun toggleFlash() {
  }

  /**
   * Set only once a capture is written to disk, then sent to the crop step as IMAGE_PATH.
   */
  private var capturedImagePath: String? = null

  /**
   * Stays true from a saved capture until discardCapture; while true, the capture button crops and
   * the flash button discards.
   */
  private var isCaptured: Boolean = false

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.ivBack -> {
        onBackPressed()
      }
      R.id.ivCapture -> {
        if (isCaptured) {
          cropImage()
        } else {
          // The photo comes back asynchronously through cameraListener, not from this call.
          findViewById<CameraView>(R.id.cameraView).takePicture()
        }
      }
      R.id.ivFlipCamera -> {
        switchCamera()
      }
      R.id.ivFlash -> {
        if (isCaptured) {
          discardCapture()
        } else {
          toggleFlash()
        }
      }
    }
  }

  /**
   * Forwards every capture option plus the saved photo path to GalleryPickerActivity in CROP_ONLY
   * mode.
   */
  private fun cropImage() {
    val bundle = Bundle()
    bundle.putInt(
      "INTENT_TYPE",
      GalleryPickerActivity.CROP_ONLY
    )
    bundle.putSerializable("REQUEST_CODE", requestCode)
    bundle.putSerializable("ROOT_DIR", rootDir)
    bundle.putSerializable("IMAGE_TYPE", imageDir)
    bundle.putString("SUB_DIR", subDir)
    bundle.putString("IMAGE_PATH", capturedImagePath)
    bundle.putBoolean("IS_SQUARE_IMAGE", isSquare)
    bundle.putInt("IMAGE_WIDTH", maxImageWidth)
    bundle.putInt("IMAGE_HEIGHT", maxImageHeight)
    // Leaving the key out when imageName is null means the receiver sees no IMAGE_NAME at all.
    if (imageName != null) {
      bundle.putString("IMAGE_NAME", imageName)
    }
    val intent = Intent(this, GalleryPickerActivity::class.java)
    intent.putExtras(bundle)
    cropImageActivityResultLauncher.launch(intent)

  }

  private fun discardCapture() {
    // Cleared first so that toggleRecordButtonUI below picks the idle record shape rather than the
    // check icon.
    isCaptured = false
    openCloseCamera(true, true)
    toggleRecordButtonUI(false)
    toggleFlash()
    findViewById<ImageView>(R.id.ivFlipCamera).visibility = View.VISIBLE
    findViewById<ImageView>(R.id.ivFlash).visibility = View.GONE
    findViewById<ImageView>(R.id.ivFlipCamera).visibility = View.VISIBLE
  }

  /**
   * Asks ImageHelper for a temp path, passing rootDir and the fixed name captured.jpg. If no path
   * comes back, nothing is saved and the screen stays in live mode.
   */
  private fun onPictureCaptured(result: PictureResult) {
    val path =
      ImageHelper.getTempImagePath(applicationContext, rootDir, "captured.jpg")
    if (path != null) {
      result.toFile(path) { file: File? ->
        if (file != null) {
          val absolutePath: String? = file.absolutePath
          if (absolutePath != null) {
            capturedImagePath = absolutePath
            // Set inside the write callback, so review mode begins only after the file exists.
            isCaptured = true
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            findViewById<ImageView>(R.id.ivFlash).setImageResource(R.drawable.ic_close_24)
            findViewById<ImageView>(R.id.ivFlash).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivFlipCamera).visibility = View.GONE
            // With isCaptured now true, this shows the check icon on the capture button.
            toggleRecordButtonUI(false)
          }
        }
      }
    }
    // Closes the camera without waiting for the file write callback.
    openCloseCamera(false, true)
  }

  /**
   * Picks the capture button look: stop icon while recording, check icon once captured, and
   * otherwise the oval record shape with any color filter removed.
   */
  private fun toggleRecordButtonUI(isRecording: Boolean) {
    if (isRecording) {
      findViewById<ImageView>(R.id.ivCapture).setBackgroundResource(R.drawable.play_picker_shape_circle_white_fill)
      findViewById<ImageView>(R.id.ivCapture).setImageResource(R.drawable.ic_stop_48)
    } else if (isCaptured) {
      findViewById<ImageView>(R.id.ivCapture).setBackgroundResource(R.drawable.play_picker_shape_circle_white_fill)
      findViewById<ImageView>(R.id.ivCapture).setImageResource(R.drawable.ic_check_24dp)
    } else {
      findViewById<ImageView>(R.id.ivCapture).colorFilter = null
      findViewById<ImageView>(R.id.ivCapture).setImageResource(R.drawable.play_picker_shape_oval_record_button)
    }
  }


  /**
   * Registered as a property initializer, so registration happens during construction, before the
   * activity starts. Only RESULT_OK results go on to saveImage.
   */
  private val cropImageActivityResultLauncher: ActivityResultLauncher<Intent> =
    registerForActivityResult(
      ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
      //process the result
      if (result != null && result.resultCode == RESULT_OK) {
        saveImage(result.data)
      }
    }

  /**
   * Missing data returns without finishing, which leaves the user on the review screen. Otherwise
   * the crop result intent becomes this activity's result unchanged.
   */
  private fun saveImage(data: Intent?) {
    if (data == null) return
    setResult(Activity.RESULT_OK, data)
    finish()
  }

  override fun onBackPressed() {
    // From the review state, back first resets to live mode. Any exception is swallowed so that
    // super.onBackPressed still runs.
    try {
      if (isCaptured) {
        discardCapture()
      }
    } catch (ex: Exception) {
    }
    super.onBackPressed()
  }

  companion object {
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Retries with requestPermission false, so granted permissions open the camera and a denial
    // finishes the activity.
    openCloseCamera(true, false)
  }
}
