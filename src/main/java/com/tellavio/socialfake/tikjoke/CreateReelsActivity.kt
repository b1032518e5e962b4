/*
 * Lets the user compose a reel post or edit a stored one: it takes a video or image as the main
 * media, an owning user, an album picture and title, a description, and like, comment and share
 * counts, then writes them to the database as a ReelsEntity. When started with a REEL_ENTITY_ID
 * extra, it observes that reel and then its user through LiveData and fills the form from them;
 * otherwise the form starts empty with VIDEO as the type. Media picks come back through activity
 * result launchers, the picker dialog callback and imagePickerCallback, and they only set the
 * fields videoUri, videoThumb, selectedReelType and albumPicURL. validateAndSave later copies
 * those fields into the entity. After a storage permission result, the same picking method runs
 * again with permission requests turned off.
 */
package com.tellavio.socialfake.tikjoke

import android.content.Intent
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.tellavio.library.play_media_picker.dialog.CameraGalleryPickerDialog
import com.tellavio.socialfake.tikjoke.dialogs.CustomAlertDialogBuilder
import com.tellavio.socialfake.tikjoke.dialogs.ReelTypeChooserDialogFragment
import com.tellavio.socialfake.tikjoke.managers.PermissionManager
import com.tellavio.socialfake.tikjoke.managers.TutorialManager
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.ImageHelper
import com.tellavio.socialfake.tikjoke.utils.Logger
import com.tellavio.socialfake.tikjoke.utils.Utility
import com.tellavio.socialfake.tikjoke.utils.ViewUtils
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat
import com.tellavio.socialfake.tikjoke.utils.setIconWithTintAndShow
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity is its own click listener and picker-dialog listener, so `this` is passed in
 * initUI, setupUIForEditing and showCameraGalleryDialog.
 */
class CreateReelsActivity : AdActivity(), View.OnClickListener, CameraGalleryPickerDialog.OnPickListener {
    /**
     * Album picture that is shown and will be saved. It comes from the edited reel, from the
     * selected user's default picture, or from a fresh pick.
     */
    private var albumPicURL: String? = null
    /**
     * Name of the album image picked most recently on this screen. The next album pick passes it
     * to removeFile before replacing it.
     */
    private var lastAlbumPicURL: String? = null
    private var selectedUser: UserEntity? = null
    /**
     * Main media of the post: the picked image name for IMAGE reels, or a file path or content URI
     * string for VIDEO. validateAndSave refuses to save while this is null.
     */
    private var videoUri: String? = null
    /**
     * Saved thumbnail name for video reels. It is null for image reels unless it was loaded from
     * an edited reel.
     */
    private var videoThumb: String? = null
    /**
     * Non-null only in edit mode. validateAndSave then changes and updates this same object
     * instead of building a new one.
     */
    private var reelEntityForEditing: ReelsEntity? = null
    /**
     * Starts as VIDEO. A pick or a loaded reel replaces it, and the entity's type is taken from it
     * on save.
     */
    private var selectedReelType: ReelsEntity.ReelType = ReelsEntity.ReelType.VIDEO

    companion object {
        /**
         * Passed as the dialog's alert id. onOptionPicked ignores that id and switches only on the
         * chosen option.
         */
        private const val REQUEST_VIDEO_PICKER = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_reels)

        // Failures while styling the system bars are swallowed, so the screen still opens.
        try {
            changeStatusBarColor(R.color.white)
            changeNavigationBarColor(R.color.white)
            updateSystemUIForDark(false, true, true)
        } catch (e: Exception) {
        }

        // Id of the reel to edit, if any
        val entityId = if (intent.hasExtra("REEL_ENTITY_ID")) intent.getLongExtra(
            "REEL_ENTITY_ID", -1L
        ) else -1L

        // initUI must come first: its text watchers are then in place when setupUIForEditing calls
        // setText on the count fields, so the preview counts show the loaded values.
        initUI()

        // -1 means no reel id was passed, and the screen creates a new post.
        if (entityId != -1L) {
            loadReelForEditing(entityId)
        }

        // showOneTimeAlert clears this flag through TutorialManager, so the alert appears only
        // until it has been shown once.
        if (TutorialManager.showCreatePostAlert) {
            showOneTimeAlert()
        }
    }

    private fun loadReelForEditing(reelId: Long) {
        // The observer runs again on every later change to that row while the activity is active,
        // and each run refills the form from the stored values.
        DBHelper.Reels.getReelLive(applicationContext, reelId).observe(this) { reelEntity ->
            reelEntityForEditing = reelEntity
            // LiveData delivers to observers on the main thread, so this runs the setup at once
            // rather than posting it.
            runOnUiThread { setupUIForEditing() }
        }
    }

    private fun showOneTimeAlert() {
        val title = getString(R.string.create_a_video_post)
        val message = getString(R.string.create_post_alert)

        // Informational dialog with only a positive button.
        showTextDialog(
            dialogId = 1,
            title = title,
            description = message,
            positiveButtonText = getString(R.string.continue_ok),
            negativeButtonText = null,
            neutralButtonText = null,
            dialogImage = R.drawable.ic_video_player,
            dialogImageFile = null,
        )

        // Marked as shown as soon as it is displayed, so it does not return even if the user
        // dismisses it without reading.
        TutorialManager.setCreatePostAlertShown()
    }

    private fun setupUIForEditing() {
        // A null reel leaves the form as it is.
        reelEntityForEditing?.let { reel ->
            // Setup delete icon for editing
            setIconWithTintAndShow(
                findViewById(R.id.ivToolbarIcon1),
                R.drawable.ic_baseline_delete_outline_24,
                ContextCompat.getColor(this, R.color.tiktok_red)
            )
            // The delete icon is shown and wired only here, so it exists only in edit mode.
            findViewById<ImageView>(R.id.ivToolbarIcon1).setOnClickListener(this)

            videoUri = reel.reelUrl
            videoThumb = reel.reelThumbUrl
            selectedReelType = reel.reelType

            // Image reels show the stored image itself as the cover; video reels show their saved
            // thumbnail.
            if (reel.reelType == ReelsEntity.ReelType.IMAGE) {
                ViewUtils.setImageToImageView(
                    applicationContext, findViewById(R.id.ivCover), MediaData.ImageType.REEL_VIDEO, videoUri
                )
            } else {
                ViewUtils.setImageToImageView(
                    applicationContext, findViewById(R.id.ivCover), MediaData.ImageType.VIDEO_THUMB, videoThumb
                )
            }

            albumPicURL = reel.musicCoverImageLink
            val hasImage = ViewUtils.setImageToImageView(
                applicationContext, findViewById(R.id.ivAlbumImage), MediaData.ImageType.ALBUM, albumPicURL
            )

            // setImageToImageView reports whether an image was set, and the album spins only when
            // one was.
            if (hasImage) {
                startAlbumRotation()
            }

            findViewById<EditText>(R.id.etDescription).setText(reel.reelDescription)
            findViewById<EditText>(R.id.etAlbumTitle).setText(reel.musicCoverTitle)
            // Each setText fires the watcher from initUI, which updates the matching formatted
            // preview.
            findViewById<EditText>(R.id.etLikes).setText(reel.likesCount.toString())
            findViewById<EditText>(R.id.etComments).setText(reel.commentsCount.toString())
            findViewById<EditText>(R.id.etShare).setText(reel.shareCount.toString())

            // Only the label changes. The click still goes through validateAndSave, which takes
            // the update path because reelEntityForEditing is set.
            findViewById<TextView>(R.id.tvPost).text = getString(R.string.update)

            // Loaded after reelEntityForEditing is filled, so updatedUserUI can see whether the
            // reel has its own cover and keep it.
            loadUser(reel.refUserId)
        }
    }

    private fun loadUser(userId: Long) {
        // Null emissions are ignored, so the previously selected user stays.
        DBHelper.User.getUserLive(applicationContext, userId).observe(this) { user ->
            if (user != null) {
                this.selectedUser = user
                updatedUserUI()
            }
        }
    }

    private fun initUI() {
        // Registers preview watchers for the count fields and routes the tappable views to
        // onClick.
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.post)

        // The watcher reads the field again through findViewById instead of using s. For example,
        // typing 25 shows formatNumberAsReadableFormat(25) in tvLikes.
        findViewById<EditText>(R.id.etLikes).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text shows "0" rather than formatting an empty number, and so does text
                // outside the Long range.
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etLikes).text)) {
                    findViewById<TextView>(R.id.tvLikes).text =
                        formatNumberAsReadableFormat(findViewById<EditText>(R.id.etLikes).text.toString().toLongOrNull() ?: 0)
                } else {
                    findViewById<TextView>(R.id.tvLikes).text = "0"
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<EditText>(R.id.etComments).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etComments).text)) {
                    findViewById<TextView>(R.id.tvComments).text =
                        formatNumberAsReadableFormat(findViewById<EditText>(R.id.etComments).text.toString().toLongOrNull() ?: 0)
                } else {
                    findViewById<TextView>(R.id.tvComments).text = "0"
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<EditText>(R.id.etLikes).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etLikes).text)) {
                    findViewById<TextView>(R.id.tvLikes).text =
                        formatNumberAsReadableFormat(findViewById<EditText>(R.id.etLikes).text.toString().toLongOrNull() ?: 0)
                } else {
                    findViewById<TextView>(R.id.tvLikes).text = "0"
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<EditText>(R.id.etShare).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etShare).text)) {
                    findViewById<TextView>(R.id.tvShare).text =
                        formatNumberAsReadableFormat(findViewById<EditText>(R.id.etShare).text.toString().toLongOrNull() ?: 0)
                } else {
                    findViewById<TextView>(R.id.tvShare).text = "0"
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // These views are dispatched by id in onClick. The delete icon is added separately in
        // setupUIForEditing.
        findViewById<ImageView>(R.id.ivCover).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSelectUser).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clAlbumPhoto).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPost).setOnClickListener(this)
    }

    private fun updatedUserUI() {
        findViewById<TextView>(R.id.tvSelectUser).text = selectedUser?.firstName

        // When the user has a default album picture that loads, it replaces whatever album image
        // is showing and becomes albumPicURL. This includes an image picked earlier, but not the
        // own cover of a reel being edited.
        val defaultAlbumPic = selectedUser?.defaultAlbumPic
        if (defaultAlbumPic != null && reelEntityForEditing?.musicCoverImageLink == null) {
            val hasImage = ViewUtils.setImageToImageView(
                applicationContext,
                findViewById(R.id.ivAlbumImage),
                MediaData.ImageType.ALBUM,
                defaultAlbumPic
            )
            if (hasImage) {
                albumPicURL = defaultAlbumPic
                startAlbumRotation()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivCover -> {
                // The chooser decides the kind of media. VIDEO opens the camera/gallery dialog,
                // IMAGE opens the image picker, and any other type does nothing.
                ReelTypeChooserDialogFragment.newInstance(object : ReelTypeChooserDialogFragment.OptionSelectedListener {
                    override fun onOptionSelected(reelType: ReelsEntity.ReelType) {
                        when (reelType) {
                            ReelsEntity.ReelType.VIDEO -> {
                                showCameraGalleryDialog()
                            }

                            ReelsEntity.ReelType.IMAGE -> {
                                // 5014 is the request code that onRequestPermissionsResult matches
                                // to retry this same image-reel pick.
                                selectImage(true, MediaData.ImageType.REEL_VIDEO, 5014)
                            }

                            else -> {}
                        }
                    }
                }).show(supportFragmentManager, ReelTypeChooserDialogFragment::class.java.simpleName)
            }

            R.id.tvSelectUser -> {
                ActivityUtils.launchUserListActivity(this, true)
            }

            R.id.ivToolbarIcon1 -> {
                // showDeleteReelAlert does nothing when no reel is being edited.
                showDeleteReelAlert(reelEntityForEditing)
            }

            R.id.clAlbumPhoto -> {
                // 5001 pairs with the album case in onRequestPermissionsResult.
                selectImage(true, MediaData.ImageType.ALBUM, 5001)
            }

            R.id.tvPost -> {
                // The screen closes only after a successful save. On failure a toast explains what
                // is missing and the form stays open.
                if (validateAndSave()) {
                    finish()
                }
            }
        }
    }

    // Show Camera/Gallery dialog
    private fun showCameraGalleryDialog() {
        // The choice returns through onOptionPicked, which opens the camera or the gallery.
        val dialog = CameraGalleryPickerDialog.newInstance(REQUEST_VIDEO_PICKER, this)
        dialog.show(supportFragmentManager, CameraGalleryPickerDialog::class.java.simpleName)
    }

    private fun showDeleteReelAlert(deleteEntity: ReelsEntity?) {
        if (deleteEntity != null) {
            // Nothing is deleted until the user confirms; cancel only closes the dialog.
            CustomAlertDialogBuilder(this).setTitle(getString(R.string.delete))
                .setMessage(getString(R.string.are_you_sure)).setCancelable(true)
                .setPositiveButton(getString(R.string.delete)) { dialog, _ ->
                    try {
                        // The row is removed first. Each file removal has its own try, so a failed
                        // thumbnail removal does not stop the media removal or the finish call.
                        DBHelper.Reels.deleteReel(applicationContext, deleteEntity)
                        // Delete images from file system: thumbnails and image reels are stored
                        // by name in their folders.
                        try {
                            ImageHelper.removeFile(applicationContext, deleteEntity.reelThumbUrl, MediaData.ImageType.VIDEO_THUMB)
                        } catch (_: Exception) {
                        }

                        val url = deleteEntity.reelUrl
                        if (url != null) {
                            try {
                                if (deleteEntity.reelType == ReelsEntity.ReelType.IMAGE) {
                                    ImageHelper.removeFile(applicationContext, url, MediaData.ImageType.REEL_VIDEO)
                                // Only delete the video if its path lies under the app's package
                                } else if (url.contains(applicationContext.packageName)) {
                                    ImageHelper.deleteFile(url)
                                }
                            } catch (_: Exception) {
                            }
                        }
                        // Closes the editor after deleting. If deleteReel throws, the outer catch
                        // swallows the error and the screen stays open.
                        finish()
                    } catch (e: Exception) {
                    }

                }.setNegativeButton(getString(R.string.cancel), null).show()
        }
    }

    private fun openGalleryForVideo(checkPermission: Boolean) {
        // If permission is missing and checkPermission is true, the method requests it with code
        // 5013. The retry from onRequestPermissionsResult passes false, so a denial does not
        // trigger another request.
        if (PermissionManager.getInstance().isReadExternalStorageAllowed(applicationContext)) {
            val pickVideoIntent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            // The picked video's content URI arrives in activityResultLauncher.
            activityResultLauncher.launch(Intent.createChooser(pickVideoIntent, "Select Video"))
        } else {
            if (checkPermission) {
                PermissionManager.getInstance().requestReadExternalStoragePermission(
                    this, "Permission Required", 5013
                )
            }
        }
    }

    private fun openCameraForVideo(checkPermission: Boolean) {
        // Opens the video editor with no input; a recorded clip returns as a VIDEO_PATH extra to
        // videoEditorActivityResultLauncher.
        if (PermissionManager.getInstance().isCameraPermissionAllowed(applicationContext)) {
            ActivityUtils.launchVideoEditorActivity(this, null, videoEditorActivityResultLauncher)
        } else {
            if (checkPermission) {
                PermissionManager.getInstance()
                    .requestCameraPermission(this, "Permission Required")
            }
        }
    }

    /**
     * Registered in a property initializer, which satisfies the Activity Result rule that
     * launchers be registered before the activity is started.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val data = result.data
                val selectedVideoUri = data?.data
                if (selectedVideoUri != null) {
                    // The content query and thumbnail creation run on an IO thread, away from the
                    // main thread.
                    CoroutineScope(Dispatchers.IO).launch {
                        saveVideoInLibrary(selectedVideoUri)
                    }
                }
            }
        }

    private val videoEditorActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val data = result.data
                // Only a non-null path is used; a cancelled or empty result changes nothing.
                val selectedVideoPath = data?.getStringExtra("VIDEO_PATH")
                if (selectedVideoPath != null) {
                    CoroutineScope(Dispatchers.IO).launch {
                        saveVideoInLibrary(selectedVideoPath)
                    }
                }
            }
        }

    /**
     * Handles gallery picks: it tries to turn the content URI into a file path so a thumbnail can
     * be made from the file.
     */
    private suspend fun saveVideoInLibrary(selectedVideoUri: Uri) {
        // Random name under which the thumbnail is saved as a VIDEO_THUMB image.
        val imageName = Utility.getRandomImageName()
        val path = getPath(selectedVideoUri)
        // Falls back to the content URI string when the "_data" column gives no path. No thumbnail
        // is made in that case, so the previous media's thumbnail and cover are dropped.
        videoUri = path ?: selectedVideoUri.toString()
        // Any earlier image pick is replaced, so the saved reel becomes a video.
        selectedReelType = ReelsEntity.ReelType.VIDEO
        if (path != null) {
            createAndSaveVideoThumb(path, imageName)
        } else withContext(Dispatchers.Main) {
            videoThumb = null
            findViewById<ImageView>(R.id.ivCover).setImageDrawable(null)
        }
    }

    /**
     * Handles editor output, which is already a file path, so no lookup is needed.
     */
    private suspend fun saveVideoInLibrary(selectedVideoPath: String) {
        val imageName = Utility.getRandomImageName()
        videoUri = selectedVideoPath
        selectedReelType = ReelsEntity.ReelType.VIDEO
        createAndSaveVideoThumb(selectedVideoPath, imageName)
    }

    /**
     * Builds a bitmap from the video file, saves it under imageName, then updates videoThumb and
     * the cover on the main thread. Any exception is only printed, which leaves the earlier
     * thumbnail in place.
     */
    private suspend fun createAndSaveVideoThumb(path: String, imageName: String?) {
        try {
            val videoFile = File(path)

            // API 29 and later use the File-based overload, falling back to
            // Utility.createThumbnail if it throws. Older versions use the deprecated path-based
            // call with MINI_KIND.
            val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // For SDK 29+ use ThumbnailUtils with the file directly
                try {
                    ThumbnailUtils.createVideoThumbnail(
                        videoFile, Utility.getMiniThumbSize(), null
                    )
                } catch (e: Exception) {
                    try {
                        // Alternative approach using custom method
                        Utility.createThumbnail(this, path)
                    } catch (ex: Exception) {
                        // Return null if all attempts fail
                        null
                    }
                }
            } else {
                // For older SDK versions
                @Suppress("DEPRECATION") ThumbnailUtils.createVideoThumbnail(
                    path, MediaStore.Images.Thumbnails.MINI_KIND
                )
            }

            val savedPath = ImageHelper.saveImageAsync(
                applicationContext, bitmap, null, imageName, MediaData.ImageType.VIDEO_THUMB, null
            )

            // View updates and the videoThumb assignment move to the main thread.
            withContext(Dispatchers.Main) {
                videoThumbSaved(savedPath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each read builds a new MediaData of type IMAGE, so each pick starts from a fresh object.
     */
    private val mediaData: MediaData
        get() {
            val mediaData = MediaData()
            mediaData.mediaType = MediaData.MediaType.IMAGE
            return mediaData
        }

    /**
     * Album pictures go through launchMediaPickerSquare, and image reels go through
     * launchMediaPicker. Both return through imagePickerCallback.
     */
    private fun selectImage(checkPermission: Boolean, imageType: MediaData.ImageType, reqCode: Int) {
        if (PermissionManager.getInstance().isReadExternalStorageAllowed(applicationContext)) {
            val mediaData = mediaData
            mediaData.pickerType = MediaData.PickerType.CAMERA_GALLERY
            mediaData.imageType = imageType
            if (imageType === MediaData.ImageType.REEL_VIDEO) {
                launchMediaPicker(mediaData)
            } else {
                launchMediaPickerSquare(mediaData, true)
            }
        } else {
            // Requests use reqCode, so onRequestPermissionsResult can repeat this call for the
            // same image type.
            if (checkPermission) {
                PermissionManager.getInstance().requestReadExternalStoragePermission(
                    this, "Permission Required", reqCode
                )
            }
        }
    }

    override fun imagePickerCallback(mediaData: MediaData?) {
        // Stores the result here before passing it to the base class.
        saveMedia(mediaData)
        super.imagePickerCallback(mediaData)
    }

    /**
     * Routes a picked image by its type. Results with no image name, or with types other than
     * ALBUM and REEL_VIDEO, are ignored.
     */
    private fun saveMedia(mediaData: MediaData?) {
        if (mediaData != null) {
            val imagePath = mediaData.imageName
            if (!TextUtils.isEmpty(imagePath)) {
                when (mediaData.imageType) {
                    MediaData.ImageType.ALBUM -> {
                        ViewUtils.setImageToImageView(
                            applicationContext, findViewById(R.id.ivAlbumImage), mediaData.imageType, imagePath
                        )
                        startAlbumRotation()
                        // Remove last cached image if there was any
                        ImageHelper.removeFile(applicationContext, lastAlbumPicURL, MediaData.ImageType.ALBUM)
                        // Remembers this pick so the next album pick can remove it.
                        lastAlbumPicURL = imagePath
                        albumPicURL = imagePath
                    }

                    MediaData.ImageType.REEL_VIDEO -> {
                        saveImageReel(imagePath)
                    }

                    else -> {}
                }
            }
        }
    }

    private fun saveImageReel(path: String?) {
        // The picked image name becomes the post's media, and the type switches to IMAGE.
        // videoThumb is left unchanged.
        videoUri = path
        selectedReelType = ReelsEntity.ReelType.IMAGE
        ViewUtils.setImageToImageView(this, findViewById(R.id.ivCover), MediaData.ImageType.REEL_VIDEO, path)
    }

    /**
     * Posted to the view's queue so it runs on the UI thread after pending layout. It clears any
     * running animation, then starts a 5-second linear turn of 360 degrees that chains into
     * rotationRunnable.
     */
    private fun startAlbumRotation() {
        // Apply rotation animation
        findViewById<ConstraintLayout>(R.id.clAlbumPhoto).post {
            try {
                findViewById<ConstraintLayout>(R.id.clAlbumPhoto).clearAnimation()

                findViewById<ConstraintLayout>(R.id.clAlbumPhoto).animate().rotationBy(360f)
                    .withEndAction(rotationRunnable).setDuration(5000)
                    .setInterpolator(LinearInterpolator()).start()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Passes itself as the end action, so each finished turn starts another one. Rotation keeps
     * growing, for example 1080 degrees after three turns. The loop stops once the activity is
     * finishing.
     */
    private val rotationRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!isFinishing) {
                findViewById<ConstraintLayout?>(R.id.clAlbumPhoto)?.animate()?.rotationBy(360f)?.withEndAction(this)
                    ?.setDuration(5000)?.setInterpolator(LinearInterpolator())?.start()
            }
        }
    }

    /**
     * Checks media first, then the user. Each failure shows a toast and returns false before
     * anything is written.
     */
    private fun validateAndSave(): Boolean {
        if (videoUri == null) {
            Logger.displayToast(applicationContext, getString(R.string.select_a_video))
            return false
        }

        if (selectedUser == null) {
            Logger.displayToast(applicationContext, getString(R.string.select_user))
            return false
        }

        // In edit mode this is the same object that was loaded, so the assignments below change it
        // in place.
        val saveOrUpdateEntity: ReelsEntity = if (reelEntityForEditing != null) reelEntityForEditing!!
        else {
            val newEntity = ReelsEntity()
            // This VIDEO is always overwritten below with selectedReelType.
            newEntity.reelType = ReelsEntity.ReelType.VIDEO
            newEntity
        }

        // Read before the fields below are overwritten: when editing, saveOrUpdateEntity is the
        // same object as reelEntityForEditing, so reading the link afterwards would return the
        // new value and the old cover could never be found for removal.
        val previousMusicCoverImageLink = reelEntityForEditing?.musicCoverImageLink
        // Set to the current time on every save, including updates.
        saveOrUpdateEntity.date = Calendar.getInstance().time
        saveOrUpdateEntity.reelUrl = videoUri
        saveOrUpdateEntity.reelType = selectedReelType
        saveOrUpdateEntity.reelThumbUrl = videoThumb
        saveOrUpdateEntity.musicCoverImageLink = albumPicURL
        saveOrUpdateEntity.reelDescription = findViewById<EditText>(R.id.etDescription).text.toString()
        saveOrUpdateEntity.musicCoverTitle = findViewById<EditText>(R.id.etAlbumTitle).text.toString()
        // selectedUser is known to be non-null here, so 0 is used only when its userId is null.
        saveOrUpdateEntity.refUserId = if (selectedUser?.userId != null) selectedUser?.userId!! else 0

        // Empty count fields are saved as 0, and so is text outside the Long range, as the
        // previews show it.
        saveOrUpdateEntity.likesCount =
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etLikes).text)) findViewById<EditText>(R.id.etLikes).text.toString().toLongOrNull() ?: 0L else 0
        saveOrUpdateEntity.commentsCount =
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etComments).text)) findViewById<EditText>(R.id.etComments).text.toString().toLongOrNull() ?: 0L else 0
        saveOrUpdateEntity.shareCount =
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etShare).text)) findViewById<EditText>(R.id.etShare).text.toString().toLongOrNull() ?: 0L else 0

        // Update or insert depends only on whether a reel was loaded for editing.
        if (reelEntityForEditing != null) {
            DBHelper.Reels.updateReel(applicationContext, saveOrUpdateEntity)
        } else {
            DBHelper.Reels.addReel(applicationContext, saveOrUpdateEntity)
        }

        // Remove old image when replaced with new one
        if (previousMusicCoverImageLink != null && previousMusicCoverImageLink != albumPicURL
            && previousMusicCoverImageLink != selectedUser?.defaultAlbumPic) {
            // Compared against the value captured before the entity was overwritten. This runs
            // only when editing and the cover actually changed; the owner's own album picture stays.
            ImageHelper.removeFile(applicationContext, previousMusicCoverImageLink, MediaData.ImageType.ALBUM)
        }

        // Signals onClick to finish the screen.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Accepts a result with request code 102 carrying a USER_ENTITY parcelable as the new
        // selected user.
        if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            // If the extra is missing, selectedUser becomes null and saving is refused until a
            // user is chosen again.
            selectedUser = data.getParcelableExtra("USER_ENTITY")
            updatedUserUI()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each case repeats the original pick without asking again. The called method checks the
        // permission itself, so a denial simply does nothing. Codes not listed are ignored.
        when (requestCode) {
            5014 -> {
                selectImage(false, MediaData.ImageType.REEL_VIDEO, 5014)
            }

            5001 -> {
                selectImage(false, MediaData.ImageType.ALBUM, 5001)
            }

            5013 -> {
                openGalleryForVideo(false)
            }
        }
    }

    private fun videoThumbSaved(videoThumbPath: String?) {
        // Called on the main thread from createAndSaveVideoThumb, with the name that
        // saveImageAsync returned.
        videoThumb = videoThumbPath
        ViewUtils.setImageToImageView(this, findViewById(R.id.ivCover), MediaData.ImageType.VIDEO_THUMB, videoThumb)
    }

    /**
     * Looks up the file path in the "_data" column. It returns null for a null cursor, a missing
     * column or an empty result, because getString then throws and the catch swallows it.
     */
    private fun getPath(uri: Uri): String? {
        try {
            val projection = arrayOf("_data")
            val cursor = contentResolver.query(uri, projection, null, null, null)
            // use closes the cursor also when a call below throws.
            cursor?.use {
                cursor.moveToFirst()
                return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]))
            }
        } catch (_: Exception) {
        }
        return null
    }

    /**
     * alertId is not checked. Camera and gallery pass true, so missing permissions are requested,
     * and other options do nothing.
     */
    override fun onOptionPicked(alertId: Int, option: CameraGalleryPickerDialog.PickerOption) {
        when (option) {
            CameraGalleryPickerDialog.PickerOption.OPTION_CAMERA -> openCameraForVideo(true)
            CameraGalleryPickerDialog.PickerOption.OPTION_GALLERY -> openGalleryForVideo(true)
            else -> {}
        }
    }
}
