/*
 * Lets the user pick an image from a document picker or gallery, take one with the camera, or open
 * a given file path, then shows it in a crop view to rotate, flip and crop, and returns the saved
 * image to the caller. onCreate reads the settings from the launching intent, and open checks
 * permissions and picks the source. The result callbacks pass the image to saveMedia, processImage
 * or processImageInServer, which load the crop view and record either imagePath or imageUri as the
 * source for a later full-size save. A save button builds a bitmap, saveImage writes it off the
 * main thread through ImageHelper, and onImageSaved sets the result and finishes. Any failure ends
 * with RESULT_CANCELED through finishWithError.
 */
package com.tellavio.library.play_media_picker.activity

import android.content.ComponentName
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider

import com.tellavio.library.play_media_picker.R
import com.tellavio.library.play_media_picker.helper.ImageHelper
import com.tellavio.library.play_media_picker.helper.MediaPickerBuilder.MediaType
import com.tellavio.library.play_media_picker.manager.PermissionManager
import com.tellavio.library.play_media_picker.utils.Utility
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryPickerActivity : BaseActivity(), View.OnClickListener, ImageHelper.SaveImageListener {
    /**
     * Caller's code, echoed back as the "REQUEST_CODE" result extra. It is separate from the
     * permission request code that onRequestPermissionsResult receives as a parameter of the same
     * name.
     */
    private var requestCode: Int = 0
    /**
     * rootDir, imageDir and subDir are handed unchanged to ImageHelper.saveImageAsync and echoed
     * back in the result extras; the defaults hold unless onCreate finds the matching extras.
     */
    private var rootDir = "RootDir"
    private var imageDir = "Image"
    private var subDir: String? = null
    /**
     * Passed to the saver as the requested name; the result's "IMAGE_NAME" extra carries the name
     * the saver returns, not this field.
     */
    private var imageName:String? = null
    /**
     * The cropped save scales to this width only. The full-size save uses both maxImageWidth and
     * maxImageHeight as decode bounds.
     */
    private var maxImageWidth = 1024
    private var maxImageHeight = 1024
    /**
     * One of the GALLERY, CAMERA, MEDIA_INTENT or CROP_ONLY codes; open switches on it. Any other
     * value matches no branch, so once storage access is granted open launches nothing.
     */
    var intentType = MEDIA_INTENT
    private var outputFileUri: Uri? = null
    /**
     * Set only by processImageInServer; the full-size save falls back to it when imagePath is
     * null.
     */
    private var imageUri: Uri? = null
    /**
     * Net degrees of rotation applied in the crop view, summed in ±90 steps and never wrapped. For
     * example right, right, left gives 90, and a flip then turns it into -90.
     */
    private var rotation: Int = 0
    private var flipped = false
    /**
     * Source file for the full-size save; processImage sets it and processImageInServer clears it,
     * so at most one of imagePath and imageUri names the current image.
     */
    private var imagePath: String? = null
    /**
     * Size of the last bitmap given to saveImageAsync, reported in the result extras.
     */
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    private var mediaType: MediaType? = null


    /**
     * Handles the picker's result. A missing data intent, or one whose action is
     * ACTION_IMAGE_CAPTURE, counts as a camera result, so the stored outputFileUri is used instead
     * of the returned URI. Any result other than RESULT_OK just finishes without setting a result.
     */
    private val mediaPickerIntentResultListener = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        try {
            if (result.resultCode == RESULT_OK) {
                try {
                    val data = result.data
                    val isCamera = (data == null || data.action == MediaStore.ACTION_IMAGE_CAPTURE)
                    saveMedia(if (isCamera) outputFileUri else data?.data, isCamera)
                } catch (e: Exception) {
                    finishWithError()
                }
            } else {
                finish()
            }
        } catch (e: Exception) {
            finishWithError()
        }
    }


    /**
     * A camera result is only usable with outputFileUri set, because the camera writes to that
     * file rather than returning data. Its path goes to processImage, which records imagePath for
     * the full-size save.
     */
    private val cameraIntentResultListener = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        try {
            if (result.resultCode == RESULT_OK && outputFileUri != null) {
                mediaType = MediaType.IMAGE
                processImage(File(outputFileUri!!.path!!).absolutePath)
            } else {
                finish()
            }
        } catch (e: Exception) {
            finishWithError()
        }
    }

    private val pickImageChooserIntent: Intent?
        get() {
            try {
                val allIntents: MutableList<Intent> = ArrayList()

                // collect all gallery intents
                val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
                galleryIntent.type = "image/*"
                val listGallery = packageManager.queryIntentActivities(galleryIntent, 0)
                for (res in listGallery) {
                    val intent = Intent(galleryIntent)
                    intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
                    intent.setPackage(res.activityInfo.packageName)
                    allIntents.add(intent)
                }

                // default to the last intent, prefer the documents UI if present
                var mainIntent = allIntents[allIntents.size - 1]
                for (intent in allIntents) {
                    if (intent.component?.className == "com.android.documentsui.DocumentsActivity") {
                        mainIntent = intent
                        break
                    }
                }
                allIntents.remove(mainIntent)

                // Create a chooser from the main  intent
                val chooserIntent = Intent.createChooser(mainIntent, "Select source")

                // Add all other intents
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toTypedArray<Parcelable>())
                return chooserIntent
            } catch (e: Exception) {
                return null
            }
        }

    /**
     * Each extra replaces its default only when present. A null "ROOT_DIR" or "IMAGE_TYPE" keeps
     * the default, while "SUB_DIR" and "IMAGE_NAME" may end up null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_picker_activity_gallery)
        val intent = getIntent()
        if (intent != null) {
            if (intent.hasExtra("ROOT_DIR")) {
                rootDir = intent.getStringExtra("ROOT_DIR") ?: rootDir
            }
            if (intent.hasExtra("REQUEST_CODE")) {
                requestCode = intent.getIntExtra("REQUEST_CODE", requestCode)
            }
            if (intent.hasExtra("IMAGE_TYPE")) {
                imageDir = intent.getStringExtra("IMAGE_TYPE")?:imageDir
            }
            if (intent.hasExtra("SUB_DIR")) {
                subDir = intent.getStringExtra("SUB_DIR")
            }
            if (intent.hasExtra("IMAGE_NAME")) {
                imageName = intent.getStringExtra("IMAGE_NAME")
            }
            if (intent.hasExtra("IMAGE_WIDTH")) {
                maxImageWidth = intent.getIntExtra("IMAGE_WIDTH", maxImageWidth)
            }
            if (intent.hasExtra("IMAGE_HEIGHT")) {
                maxImageHeight = intent.getIntExtra("IMAGE_HEIGHT", maxImageHeight)
            }
            if (intent.hasExtra(INTENT_TYPE)) {
                intentType = intent.getIntExtra(INTENT_TYPE, MEDIA_INTENT)
            }
        }
        // The layout and listeners must exist before open, because the CROP_ONLY branch calls
        // processImage at once, and processImage looks up views.
        initUI()
        // request is true so a missing permission is asked for. The permission result re-enters
        // open with true only after read-storage was granted, so camera can still be asked for.
        open(intentType, true)
    }

    /**
     * Read-storage access is checked first for every source; the camera permission is checked only
     * for CAMERA. With request false, a missing permission finishes with an error instead of
     * asking again, so a refused request cannot loop.
     */
    private fun open(
        intentType: Int,
        request: Boolean
    ) {
        if (PermissionManager.isReadExternalStorageAllowed(applicationContext)) {
            when (intentType) {
                GALLERY -> launchGallery()
                CAMERA -> {
                    if (PermissionManager.isCameraPermissionAllowed(applicationContext)) launchCamera() else if (request) {
                        PermissionManager.requestCameraPermission(this,"Permission Required")
                    } else {
                        finishWithError()
                    }
                }
                // CROP_ONLY opens no picker: it takes the file path from the "IMAGE_PATH" extra
                // and goes straight to the crop view.
                CROP_ONLY -> {
                    val imagePath = intent.getStringExtra("IMAGE_PATH")
                    mediaType = MediaType.IMAGE
                    if (imagePath != null) {
                        processImage(imagePath)
                    } else {
                        finishWithError()
                    }
                }
                MEDIA_INTENT -> launchMediaPickIntent()
            }
        } else if (request) {
            // PERMISSION_READ_STORAGE is what onRequestPermissionsResult tells apart from the
            // camera request.
            PermissionManager.requestReadExternalStoragePermission(this,"Permission Required", PERMISSION_READ_STORAGE)
        } else {
            finishWithError()
        }
    }

    /**
     * All six controls share this activity's onClick. "IS_SQUARE_IMAGE" locks the crop frame to a
     * fixed 1:1 ratio.
     */
    private fun initUI() {
        val ibFlip: ImageButton = findViewById(R.id.ibFlip)
        val ibBack: AppCompatImageView = findViewById(R.id.ibBack)
        val ibRotateLeft: ImageButton = findViewById(R.id.ibRotateLeft)
        val ibRotateRight: ImageButton = findViewById(R.id.ibRotateRight)
        val tvSave: TextView = findViewById(R.id.tvSave)
        val tvSaveFullImage: TextView = findViewById(R.id.tvSaveFullImage)
        ibFlip.setOnClickListener(this)
        ibBack.setOnClickListener(this)
        ibRotateLeft.setOnClickListener(this)
        ibRotateRight.setOnClickListener(this)
        tvSave.setOnClickListener(this)
        tvSaveFullImage.setOnClickListener(this)
        if (intent.getBooleanExtra("IS_SQUARE_IMAGE", false)) {
            findViewById<CropImageView>(R.id.cropImageView).setAspectRatio(1, 1)
            findViewById<CropImageView>(R.id.cropImageView).setFixedAspectRatio(true)
        }
    }

    private fun launchMediaPickIntent() {
        val intent = getGalleryDocumentIntent(arrayOf("image/png", "image/jpg", "image/jpeg"))
        mediaPickerIntentResultListener.launch(intent)
    }

    /**
     * Offers any image type through the system chooser; the result comes back through the same
     * picker callback.
     */
    private fun launchGallery() {
        try {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            mediaPickerIntentResultListener.launch(Intent.createChooser(intent, "Select Picture"))
        } catch (e: Exception) {
            finishWithError()
        }
    }

    /**
     * CATEGORY_OPENABLE limits the choice to documents that can be opened as a stream. The grant
     * flags ask for read, write and persistable access to the returned URI.
     */
    private fun getGalleryDocumentIntent(mediaTypes: Array<String>): Intent {
        return applyImageTypes(Intent(Intent.ACTION_GET_CONTENT), mediaTypes).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
    }

    private fun applyImageTypes(intent: Intent, mediaTypes: Array<String>): Intent {
        intent.type = "image/*"
        if (mediaTypes.isNotEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mediaTypes)
        }
        return intent
    }

    private fun launchCamera() {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                // Create the File where the photo should go
                var photoFile: File? = null
                try {
                    photoFile = createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority is the package name plus ".provider", so the app must declare
                    // a FileProvider with exactly that authority covering the Pictures files
                    // directory.
                    val photoURI = FileProvider.getUriForFile(this, packageName + ".provider", photoFile)
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    cameraIntentResultListener.launch(takePictureIntent)
                }
            }
        } catch (e: Exception) {
            finishWithError()
        }
    }

    /**
     * Makes a unique "Camera_tmp…jpg" file in the app's external Pictures directory. As a side
     * effect it sets outputFileUri, which both result callbacks read.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val image = File.createTempFile(
            "Camera_tmp", ".jpg",
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        )
        outputFileUri = Uri.fromFile(image)
        return image
    }

    private fun saveMedia(
        uri: Uri?,
        isCamera: Boolean
    ) {
        if (uri == null) {
            finishWithError()
            return
        }
        if (!isCamera) {
            if (uri.toString().contains("com.google.android.apps.photos")) {
                processImageInServer(uri)
                mediaType = MediaType.IMAGE
            } else {
                if (uri.toString().contains("/images/")) {
                    mediaType = MediaType.IMAGE
                    val imagePath = getPathFromUri(uri, "_data")
                    if (imagePath != null) {
                        processImage(imagePath)
                    } else {
                        finishWithError()
                    }
                } else {
                    // This branch records neither imagePath nor imageUri, so the full-size save
                    // would have no source; its button is hidden and only the cropped save
                    // remains.
                    findViewById<TextView>(R.id.tvSaveFullImage).visibility = View.GONE
                    val rlSaveContainer = findViewById<RelativeLayout>(R.id.rlSaveContainer)
                    rlSaveContainer?.visibility = View.VISIBLE
                    val rlTaskBar = findViewById<RelativeLayout>(R.id.rlTaskBar)
                    rlTaskBar?.visibility = View.VISIBLE
                    mediaType = MediaType.IMAGE
                    findViewById<CropImageView>(R.id.cropImageView)?.setImageUriAsync(uri)
                }
            }
        }
    }

    /**
     * Decodes from the URI within a 1024×1024 bound for display. It sets imageUri and clears
     * imagePath so the full-size save reads the URI again. Unlike processImage, it applies no
     * orientation correction.
     */
    private fun processImageInServer(uri: Uri?) {
        val rlSaveContainer = findViewById<RelativeLayout>(R.id.rlSaveContainer)
        rlSaveContainer?.visibility = View.VISIBLE
        val rlTaskBar = findViewById<RelativeLayout>(R.id.rlTaskBar)
        rlTaskBar?.visibility = View.VISIBLE
        if (uri == null) {
            finishWithError()
            return
        }
        try {
            imageUri = uri
            imagePath = null
            val decodedImg = ImageHelper.decodeSampledBitmapFromUri(
                this,
                uri,
                MAX_CROP_IMAGE_SOURCE_SIZE,
                MAX_CROP_IMAGE_SOURCE_SIZE
            )
            findViewById<CropImageView>(R.id.cropImageView)?.setImageBitmap(decodedImg)
        } catch (e: Exception) {
            e.printStackTrace()
            finishWithError()
        }
    }

    /**
     * Returns one column of the first row that the content resolver returns for the URI; the only
     * caller asks for "_data".
     */
    private fun getPathFromUri(
        selectedImageUri: Uri?,
        column: String
    ): String? {
        var mediaPath: String? = null
        var cursor: Cursor? = null
        try {
            val filePathColumn = arrayOf(column)
            // A null Uri returns null early. An empty cursor or a missing column makes getString
            // throw, which the catch turns into a null result; the cursor is closed either way.
            cursor = contentResolver.query(selectedImageUri ?: return null, filePathColumn, null, null, null)
            cursor?.moveToFirst()
            val columnIndex = cursor?.getColumnIndex(filePathColumn[0])
            mediaPath = if (columnIndex == null) null else cursor?.getString(columnIndex)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return mediaPath
    }

    /**
     * The save controls are shown even before the empty-path check. The display bitmap is bounded
     * to 1024 per side and corrected for orientation from the file, and imagePath is kept so the
     * full-size save can decode the file again at the caller's maximum size.
     */
    private fun processImage(path: String) {
        val rlSaveContainer = findViewById<RelativeLayout>(R.id.rlSaveContainer)
        rlSaveContainer?.visibility = View.VISIBLE
        val rlTaskBar = findViewById<RelativeLayout>(R.id.rlTaskBar)
        rlTaskBar?.visibility = View.VISIBLE
        if (TextUtils.isEmpty(path)) {
            finishWithError()
            return
        }
        val decodedImg = ImageHelper.decodeSampledBitmapFromPath(path, MAX_CROP_IMAGE_SOURCE_SIZE, MAX_CROP_IMAGE_SOURCE_SIZE)
        imagePath = path
        val orientedImg = ImageHelper.correctOrientation(decodedImg, path)
        findViewById<CropImageView>(R.id.cropImageView)?.setImageBitmap(orientedImg)
    }

    @Throws(IOException::class)
    private fun processVideo(path: String?) {
        if (TextUtils.isEmpty(path)) {
            finishWithError()
            return
        }
        val thumb = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ThumbnailUtils.createVideoThumbnail(
                File(
                    path!!
                ), Utility.getMicroThumbSize(), null
            )
        } else {
            ThumbnailUtils.createVideoThumbnail(
                path!!, MediaStore.Images.Thumbnails.MINI_KIND
            )
        }
        imagePath = null
        saveImage(thumb)
    }

    /**
     * Sets RESULT_CANCELED before finishing, so the caller sees a failure with no extras.
     */
    private fun finishWithError() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Rotation and flip are applied to the crop view and also tracked in rotation and flipped. The
     * cropped save uses the view's own state; the full-size save replays the tracked edits on a
     * new decode.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ibBack -> {
                finish()
            }
            R.id.ibFlip -> {
                findViewById<CropImageView>(R.id.cropImageView)?.flipImageHorizontally()
                // A flip mirrors the rotations made so far, so the full-image save flips first and
                // then rotates.
                flipped = !flipped
                rotation = -rotation
            }
            // Example: starting from 0, one left turn gives rotation -90 and the view turns the
            // same way.
            R.id.ibRotateLeft -> {
                rotation -= 90
                findViewById<CropImageView>(R.id.cropImageView)?.rotateImage(-90)
            }
            R.id.ibRotateRight -> {
                rotation += 90
                findViewById<CropImageView>(R.id.cropImageView)?.rotateImage(90)
            }
            R.id.tvSave -> {
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE

                // Only the width limit is applied here; maxImageHeight plays no part in the
                // cropped save.
                val imageBitmap = ImageHelper.getScaledBitmap(findViewById<CropImageView>(R.id.cropImageView)?.getCroppedImage(),maxImageWidth)

                saveImage(imageBitmap)
            }
            R.id.tvSaveFullImage -> {
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                // imagePath is a mutable property, so Kotlin cannot smart-cast it; copying it to a
                // local keeps the null check valid.
                val localImagePath = imagePath
                if (localImagePath != null) {
                    try {
                        val decodedImg = ImageHelper.decodeSampledBitmapFromPath(
                            localImagePath,
                            maxImageWidth,
                            maxImageHeight
                        )
                        val orientedImg = ImageHelper.correctOrientation(decodedImg, localImagePath)
                        // Order matters: orientation correction first, then flip, then rotation,
                        // which reproduces what the crop view showed. For example, after right,
                        // right, flip, rotation is -180 and the flipped bitmap is turned -180.
                        saveImage(ImageHelper.getRotatedBitmap(getFlippedBitmap(orientedImg), rotation))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        finishWithError()
                    }
                } else {
                    val localImageUri = imageUri
                    if (localImageUri != null) {
                        try {
                            val decodedImg = ImageHelper.decodeSampledBitmapFromUri(
                                this,
                                localImageUri,
                                maxImageWidth,
                                maxImageHeight
                            )
                            // Matches processImageInServer: the URI source skips orientation
                            // correction, so only flip and rotation are replayed.
                            saveImage(ImageHelper.getRotatedBitmap(getFlippedBitmap(decodedImg), rotation))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            finishWithError()
                        }
                    }
                }
            }
        }
    }

    /**
     * Scaling x by -1 mirrors the image, and createBitmap shifts the result back into frame. A
     * null bitmap or an unflipped state returns the input unchanged.
     */
    private fun getFlippedBitmap(bitmap: Bitmap?): Bitmap? =
        if (bitmap == null || !flipped) bitmap
        else Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postScale(-1f, 1f) }, true)

    /**
     * Runs the save on the IO dispatcher so encoding and writing stay off the main thread;
     * saveImageAsync switches back to Main for the UI work.
     */
    private fun saveImage(bitmap: Bitmap?) {
        CoroutineScope(Dispatchers.IO).launch { saveImageAsync(bitmap) }
    }

    /**
     * A null bitmap, such as a failed decode or crop, cancels on the main thread without calling
     * the saver.
     */
    private suspend fun saveImageAsync(bitmap: Bitmap?) {
        if (bitmap == null) {
            withContext(Dispatchers.Main) { finishWithError() }
            return
        }
        // The size is recorded before writing and reported in the result extras.
        imageWidth = bitmap.width
        imageHeight = bitmap.height
        val path = if(imageName.isNullOrEmpty().not())
            ImageHelper.saveImageAsync(
            applicationContext,
            bitmap,
            rootDir,
            imageDir,
            subDir,
            imageName,
            70
        )
        else
            ImageHelper.saveImageAsync(
                applicationContext,
                bitmap,
                rootDir,
                imageDir,
                subDir,
                imageName,
                70
            )
        // The result is handled on the main thread, where onImageSaved updates views and finishes.
        withContext(Dispatchers.Main) {
            onImageSaved(path)
        }
    }

    private fun getExtension(path: String): String {
        if (imagePath != null) {
            val tokens = path.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tokens.size > 1) {
                return tokens[tokens.size - 1]
            }
        }
        return "png"
    }

    /**
     * A null name means the save failed, so the result is RESULT_CANCELED, yet the same extras are
     * still attached. runOnUiThread runs at once when already on the main thread, as it is when
     * called from saveImageAsync.
     */
    override fun onImageSaved(name: String?) {
        val result = (name != null)
        val resultIntent = Intent()
        resultIntent.putExtra("REQUEST_CODE",requestCode)
        resultIntent.putExtra("ROOT_DIR", rootDir)
        resultIntent.putExtra("IMAGE_TYPE", imageDir)
        resultIntent.putExtra("SUB_DIR", subDir)
        resultIntent.putExtra("IMAGE_NAME", name)
        resultIntent.putExtra("MEDIA_TYPE", mediaType)
        resultIntent.putExtra("IMAGE_WIDTH", imageWidth)
        resultIntent.putExtra("IMAGE_HEIGHT", imageHeight)

        runOnUiThread {
            setResult(if (result) RESULT_OK else RESULT_CANCELED, resultIntent)
            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar?.visibility = View.GONE
            finish()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The grant result is not inspected; open re-checks the permissions itself. A granted
        // read-storage request may still ask for camera; otherwise a refusal finishes the
        // activity rather than requesting again.
        open(intentType, requestCode == PERMISSION_READ_STORAGE && PermissionManager.isReadExternalStorageAllowed(applicationContext))
    }

    /**
     * GALLERY through CROP_ONLY are the values read from the INTENT_TYPE extra, and
     * PERMISSION_READ_STORAGE is the storage request code checked on return.
     * MAX_CROP_IMAGE_SOURCE_SIZE bounds each side of the bitmap decoded for display.
     */
    companion object {
        const val GALLERY = 1001
        const val CAMERA = 1002
        const val MEDIA_INTENT = 1003
        const val CROP_ONLY = 1004
        const val INTENT_TYPE = "INTENT_TYPE"
        const val PERMISSION_READ_STORAGE = 100
        const val PERMISSION_CAMERA = 101
        const val MAX_CROP_IMAGE_SOURCE_SIZE = 1024
    }
}
