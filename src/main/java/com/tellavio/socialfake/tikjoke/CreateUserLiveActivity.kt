/*
 * Drives a form for creating or editing a "user live" record, which holds a cover (a picked
 * picture or a video with a generated thumbnail), a chosen user, likes and watching counts, and a
 * live flag, and stores it through DBHelper.UserLive. Tapping the cover opens a type chooser. A
 * picture goes through a picker dialog to the media picker and into saveLiveImage; a video comes
 * from the camera editor or the gallery and goes into saveVideoInLibrary, which builds the
 * thumbnail off the main thread. The fields videoUri, videoThumb, isVideo and selectedUser are the
 * shared state that validateAndSave turns into an entity. Editing mode starts when
 * liveEntityForEditing is filled from the database, which switches saving from insert to update
 * and shows a delete action.
 */
package com.tellavio.socialfake.tikjoke

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.tellavio.library.play_media_picker.helper.MediaResultHelper
import com.tellavio.library.play_media_picker.dialog.CameraGalleryPickerDialog
import com.tellavio.socialfake.tikjoke.dialogs.CustomAlertDialogBuilder
import com.tellavio.socialfake.tikjoke.dialogs.ReelTypeChooserDialogFragment
import com.tellavio.socialfake.tikjoke.managers.PermissionManager
import com.tellavio.socialfake.tikjoke.managers.TutorialManager
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.ReelsEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.room.entities.UserLiveEntity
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

class CreateUserLiveActivity : AdActivity(), View.OnClickListener, CameraGalleryPickerDialog.OnPickListener{

    /**
     * Holds a video path or content URI string when isVideo is true, or the file name of a picture
     * in the REEL_VIDEO folder when it is false; validateAndSave refuses to save while it is null.
     */
    private var videoUri: String? = null
    /**
     * File name of the generated thumbnail in the VIDEO_THUMB folder. It is set only once a
     * thumbnail has been saved, and is cleared when a gallery URI cannot be resolved to a path.
     */
    private var videoThumb: String? = null
    /**
     * Tells whether videoUri names a video or a picture, which decides the folder used when the
     * cover is shown and when media is deleted.
     */
    private var isVideo: Boolean = false
    private var selectedUser: UserEntity? = null
    /**
     * Non-null means editing mode: saving updates instead of inserting, and the delete icon is
     * active.
     */
    private var liveEntityForEditing: UserLiveEntity? = null

    /**
     * These ids are passed to CameraGalleryPickerDialog as dialog ids, not as activity request
     * codes.
     */
    companion object{

        private const val REQUEST_VIDEO_PICKER = 100
        private const val REQUEST_IMAGE_PICKER = 101

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowAdsOnResume(true)
        setContentView(R.layout.activity_create_user_live)
        //white status bar and navigation bar
        try {
            // Failures while coloring the system bars are swallowed so the screen still opens.
            changeStatusBarColor(R.color.white)
            changeNavigationBarColor(R.color.white)
            updateSystemUIForDark(false, true, true)
        } catch (e: Exception){}
        //get userlive from intent
        var userLiveId = -1L
        // The -1 sentinel means the extra is absent; an entity id takes precedence over a user id
        // at the branch below.
        if(intent.hasExtra("USER_LIVE_ENTITY_ID")){
            userLiveId = intent.getLongExtra("USER_LIVE_ENTITY_ID", -1)
        }
        var userId = -1L
        if(intent.hasExtra("USER_ID")){
            userId = intent.getLongExtra("USER_ID", -1)
        }
        // Listeners are attached before any loaded data arrives, so setting stored values later
        // also refreshes the formatted previews and the checkbox label.
        initUI()
        if(userLiveId != -1L) {
            loadUserLiveForEditing(userLiveId)
        } else if(userId != -1L){
            loadUser(userId)
        }
        // The tutorial alert shows only while TutorialManager reports it unseen; showOneTimeAlert
        // marks it as shown.
        if(TutorialManager.showCreateUserLiveAlert){
            showOneTimeAlert()
        }
    }

    /**
     * Receives the gallery document picker result. Launchers are created as property initializers
     * so they are registered before the activity starts, as the Activity Result API requires.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val selectedVideoUri = data?.data
            if (selectedVideoUri != null) {
                //Selected Video Uri here
                CoroutineScope(Dispatchers.IO).launch{
                    // Path resolution and thumbnail creation run on IO; UI changes are switched
                    // back to Main inside.
                    saveVideoInLibrary(selectedVideoUri)
                }
            }
        }
    }

    //media picker
    private val mediaPickerResultListener = registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Receives a picture from the media picker started by selectImage; only the stored
            // image name is read from the result, and it is always treated as a REEL_VIDEO cover.
            if (result != null) {
                val data = result.data
                if (data != null) {
                    val resultHelper = MediaResultHelper(data)
                    val imageName = resultHelper.imageName
                    saveMedia(imageName, MediaData.ImageType.REEL_VIDEO)
                }
            }
        }
    }

    /**
     * Receives the path of a video recorded in the video editor under the "VIDEO_PATH" extra.
     */
    private val videoEditorActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val videoPath = data?.getStringExtra("VIDEO_PATH")
            if (videoPath != null) {
                CoroutineScope(Dispatchers.IO).launch{
                    saveVideoInLibrary(videoPath)
                }
            }
        }
    }

    /**
     * Receives the user picked from the user list screen and refreshes the user name and picture.
     */
    private val selectUserActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                //get user entity
                selectedUser = data.getParcelableExtra("USER_ENTITY")
                updatedUserUI()
            }
        }
    }

    /**
     * The observer runs again on each emission, so every change to the stored record resets the
     * form from its stored values.
     */
    private fun loadUserLiveForEditing(userLiveId: Long) {
        DBHelper.UserLive.getUserLiveLiveData(applicationContext, userLiveId).observe(this, Observer { userLive ->
            liveEntityForEditing = userLive
            runOnUiThread {
                setupUIForEditing()
            }
        })
    }

    //show one time alert
    private fun showOneTimeAlert() {
        // Dialog id 1 and the null callbacks make this a plain message with a single continue
        // button.
        val title = getString(R.string.create_a_live_for_user)
        val message = getString(R.string.create_live_for_user_alert)
        showTextDialog(1, title, message, getString(R.string.continue_ok), null, null, R.drawable.ic_round_live_tv_24, null)
        TutorialManager.setCreateUserLiveAlertShown()
    }

    /**
     * Fills the form from the loaded entity; it returns quietly if the record was not found or was
     * deleted.
     */
    @SuppressLint("SetTextI18n")
    private fun setupUIForEditing() {
        if(liveEntityForEditing == null){
            return
        }
        val liveEntity = liveEntityForEditing!!
        //show delete icon
        val ivToolbarIcon1 = findViewById<ImageView>(R.id.ivToolbarIcon1)
        // The first toolbar icon becomes the red delete button, handled in onClick.
        ivToolbarIcon1.setIconWithTintAndShow(R.drawable.ic_baseline_delete_outline_24, ContextCompat.getColor(this, R.color.tiktok_red))
        ivToolbarIcon1.setOnClickListener(this)

        // Setting the checkbox fires its listener, so the live label and color follow the stored
        // flag.
        findViewById<CheckBox>(R.id.cbLive).isChecked = liveEntity.isLive
        this.videoUri = liveEntity.liveVideoUrl
        this.videoThumb = liveEntity.liveVideoThumbUrl
        isVideo = liveEntity.isVideo
        // Pictures are stored by name in the REEL_VIDEO folder, while videos show their thumbnail
        // from the VIDEO_THUMB folder.
        if(!isVideo) {
            ViewUtils.setImageToImageView(applicationContext, findViewById(R.id.ivCover), MediaData.ImageType.REEL_VIDEO, this.videoUri)
        }else{
            ViewUtils.setImageToImageView(applicationContext, findViewById(R.id.ivCover), MediaData.ImageType.VIDEO_THUMB, videoThumb)
        }
        findViewById<EditText>(R.id.etLikes).setText(liveEntity.likesCount.toString())
        findViewById<EditText>(R.id.etWatching).setText(liveEntity.watchingCount.toString())
        findViewById<TextView>(R.id.tvCreate).text = getString(R.string.update)
        // The user is loaded separately from the stored reference id, which fills selectedUser for
        // the next save.
        loadUser(liveEntity.refUserId)
    }

    /**
     * A null user, for example one that was deleted, is ignored and leaves the current selection
     * in place.
     */
    private fun loadUser(userId: Long){
        DBHelper.User.getUserLive(applicationContext, userId).observe(this, Observer { user ->
            if (user == null) {
                return@Observer
            }
            this.selectedUser = user
            updatedUserUI()
        })
    }

    /**
     * Sets up live previews of the typed counts, the click targets, and the look of the live
     * checkbox.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        //set title
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.create_live)
        //text change listeners for likes and views
        findViewById<EditText>(R.id.etLikes).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // not used
            }

            // Parses the whole field as a Long and shows it in readable form. Any parse failure,
            // such as "12a" or "99999999999999999999" (beyond Long.MAX_VALUE), shows "0" instead.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    if(!TextUtils.isEmpty(findViewById<EditText>(R.id.etLikes).text)){
                        findViewById<TextView>(R.id.tvLikes).text = findViewById<EditText>(R.id.etLikes).text.toString().toLong().formatNumberAsReadableFormat()
                    } else {
                        findViewById<TextView>(R.id.tvLikes).text = "0"
                    }
                } catch (e: Exception) {
                    findViewById<TextView>(R.id.tvLikes).text = "0"
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // not used
            }
        })
        findViewById<EditText>(R.id.etWatching).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // not used
            }

            // Same rule as the likes preview: empty or unparsable text shows "0".
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    if(!TextUtils.isEmpty(findViewById<EditText>(R.id.etWatching).text)){
                        findViewById<TextView>(R.id.tvWatching).text = findViewById<EditText>(R.id.etWatching).text.toString().toLong().formatNumberAsReadableFormat()
                    } else {
                        findViewById<TextView>(R.id.tvWatching).text = "0"
                    }
                } catch (e: Exception) {
                    findViewById<TextView>(R.id.tvWatching).text = "0"
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // not used
            }
        })
        findViewById<ImageView>(R.id.ivCover).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCreate).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSelectUser).setOnClickListener(this)
        // Only the checkbox text and color change here; the checked state itself is read when
        // saving.
        findViewById<CheckBox>(R.id.cbLive).setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                findViewById<CheckBox>(R.id.cbLive).text = getString(R.string.live)
                findViewById<CheckBox>(R.id.cbLive).setTextColor(ContextCompat.getColor(this, R.color.tiktok_red))
            } else {
                findViewById<CheckBox>(R.id.cbLive).text = getString(R.string.not_live)
                findViewById<CheckBox>(R.id.cbLive).setTextColor(ContextCompat.getColor(this, R.color.grey))
            }
        }
    }

    /**
     * A user without a profile picture leaves the previous picture in the image view.
     */
    private fun updatedUserUI(){
        findViewById<TextView>(R.id.tvSelectUser).text = selectedUser?.firstName
        if(selectedUser?.profilePic != null){
            ViewUtils.setImageToImageView(applicationContext, findViewById(R.id.ivProfileImage), MediaData.ImageType.PROFILE, selectedUser?.profilePic)
        }
    }

    /**
     * The delete icon has a listener only in editing mode, so that branch is reached only after
     * setupUIForEditing has run.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivCover -> {
                //show reel type chooser dialog
                val dialog = ReelTypeChooserDialogFragment.newInstance(object : ReelTypeChooserDialogFragment.OptionSelectedListener {
                    override fun onOptionSelected(reelType: ReelsEntity.ReelType) {
                        when(reelType){
                            ReelsEntity.ReelType.IMAGE -> {
                                // Request code 1 and the REEL_VIDEO type give a full-size picture
                                // of at most 1280, since the album size applies only to ALBUM.
                                showCameraGalleryDialogForImage(1, MediaData.ImageType.REEL_VIDEO)
                            }
                            ReelsEntity.ReelType.VIDEO -> {
                                // This dialog reports back to this activity's onOptionPicked,
                                // which serves only the video path.
                                showCameraGalleryDialog(REQUEST_VIDEO_PICKER)
                            }
                            else -> {}
                        }
                    }
                })
                dialog.show(supportFragmentManager, "ReelTypeChooserDialogFragment")
            }
            R.id.tvCreate -> {
                // The screen closes only after a successful save; a failed check leaves it open
                // with a toast.
                if(validateAndSave()){
                    this.finish()
                }
            }
            R.id.tvSelectUser -> {
                // The boolean flags are passed straight to ActivityUtils; the chosen user comes
                // back through selectUserActivityResultLauncher.
                ActivityUtils.launchUserListActivity(this, true, false, true, selectUserActivityResultLauncher)
            }
            R.id.ivToolbarIcon1 -> {
                showDeleteLiveAlert(this.liveEntityForEditing)
            }
        }
    }

    /**
     * Uses this activity as the listener, so the choice arrives in onOptionPicked.
     */
    private fun showCameraGalleryDialog(id: Int) {
        val dialog = CameraGalleryPickerDialog.newInstance(id, this)
        dialog.show(supportFragmentManager, "CameraGalleryPickerDialog")
    }

    /**
     * Nothing happens when no record is being edited.
     */
    private fun showDeleteLiveAlert(liveEntity: UserLiveEntity?) {
        if(liveEntity == null){
            return
        }
        CustomAlertDialogBuilder(this)
            .setTitle(getString(R.string.delete))
            .setMessage(getString(R.string.are_you_sure))
            .setCancelable(true)
            .setPositiveButton(
                getString(R.string.delete)
            ) { _: DialogInterface?, _: Int ->
                try{
                    // The database row is removed first. Each file removal below has its own try
                    // block, so a missing file does not stop the others or keep the screen open.
                    DBHelper.UserLive.deleteUserLive(applicationContext, liveEntity) //delete live from DB
                    try {
                        ImageHelper.removeFile(applicationContext, liveEntity.liveVideoThumbUrl, MediaData.ImageType.VIDEO_THUMB)
                    } catch (e: Exception) {
                        // ignored
                    }
                    try {
                        // A picture is stored by name in the REEL_VIDEO folder.
                        if (!liveEntity.isVideo) ImageHelper.removeFile(applicationContext, liveEntity.liveVideoUrl, MediaData.ImageType.REEL_VIDEO)
                        else if(liveEntity.liveVideoUrl != null && liveEntity.liveVideoUrl!!.contains(applicationContext.packageName)) { //only delete if it is a local file
                            // Only paths containing the app package name are deleted, so videos
                            // that live outside the app's storage are left alone.
                            ImageHelper.deleteFile(liveEntity.liveVideoUrl)
                        }
                    } catch (e: Exception) {
                        // ignored
                    }
                    // If the database delete itself throws, the outer catch swallows it and the
                    // screen stays open.
                    finish()
                } catch (e: Exception){}
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    /**
     * Picks a video from the gallery once read-storage permission is present. Request code 5013
     * links the permission request to onRequestPermissionsResult.
     */
    private fun openGalleryForVideo(checkPermission: Boolean) {
        // With permission, the gallery opens directly. checkPermission is false when called back from
        // the permission result, so a denial does not re-prompt in a loop.
        if(PermissionManager.getInstance().isReadExternalStorageAllowed(applicationContext)) {
            activityResultLauncher.launch(Utility.getGalleryVideoDocumentIntent())
        } else if(checkPermission) {
            PermissionManager.getInstance().requestReadExternalStoragePermission(this, "Permission Required", 5013)
        }
    }

    /**
     * Same permission pattern as the gallery path. A granted camera permission leads to the video
     * editor, whose result arrives in videoEditorActivityResultLauncher.
     */
    private fun openCameraForVideo(checkPermission: Boolean) {
        if(PermissionManager.getInstance().isCameraPermissionAllowed(applicationContext)) {
            ActivityUtils.launchVideoEditorActivity(this, null, videoEditorActivityResultLauncher)
        } else if(checkPermission){
            PermissionManager.getInstance()
                .requestCameraPermission(this, "Permission Required")
        }
    }

    /**
     * Runs on Dispatchers.IO. If the content URI cannot be resolved to a file path, the URI string
     * itself is stored and no thumbnail is made, so the earlier media's cover image and videoThumb
     * are dropped.
     */
    private suspend fun saveVideoInLibrary(selectedVideoUri : Uri) {
        //random name for the thumbnail
        val imageName = com.tellavio.socialfake.tikjoke.utils.Utility.getRandomImageName()
        //get actual path of video
        val actualPath = com.tellavio.socialfake.tikjoke.utils.Utility.getVideoPathFromUri(selectedVideoUri, contentResolver)
        // When the real path is unknown, the raw URI string is kept so the video can still be
        // saved.
        videoUri = actualPath ?: selectedVideoUri.toString()
        isVideo = true
        //thumbnail only when the actual path is known
        if(actualPath != null) {
            // This path is not switched to Main here; createAndSaveVideoThumb posts its own UI
            // update.
            createAndSaveVideoThumb(actualPath, imageName)
        } else withContext(Dispatchers.Main) {
            videoThumb = null
            findViewById<ImageView>(R.id.ivCover).setImageDrawable(null)
        }
    }

    /**
     * Called with a path from the video editor, so a thumbnail is always attempted.
     */
    private suspend fun saveVideoInLibrary(selectedVideoPath : String) {
        //random name for the thumbnail
        val imageName = com.tellavio.socialfake.tikjoke.utils.Utility.getRandomImageName()
        // videoUri and isVideo are written on the IO thread before the thumbnail exists. If
        // thumbnail creation fails, videoThumb keeps its previous value.
        videoUri = selectedVideoPath
        isVideo = true
        createAndSaveVideoThumb(selectedVideoPath, imageName)
    }

    /**
     * Builds a thumbnail bitmap, saves it under imageName in the VIDEO_THUMB folder and hands the
     * saved file name to videoThumbSaved on Main. Any exception is only printed.
     */
    private suspend fun createAndSaveVideoThumb(path: String, imageName: String) {
        try {
            val videoFile = File(path)
            // API 29 and above use the File-based ThumbnailUtils call with a size from Utility;
            // older versions use the path-based MINI_KIND call.
            val bitmap: Bitmap? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    ThumbnailUtils.createVideoThumbnail(
                        videoFile,
                        Utility.getMiniThumbSize(),
                        null
                    )
                } catch (e: Exception) {
                    //try another method
                    try {
                        // Fallback when the File-based thumbnail call throws; if it throws too,
                        // the bitmap is null and is still passed on to be saved.
                        Utility.createThumbnail(this, path)
                    } catch (e: Exception) {
                        null
                    }
                }
            } else {
                ThumbnailUtils.createVideoThumbnail(
                    path,
                    MediaStore.Images.Thumbnails.MINI_KIND
                )
            }
            // The bitmap may be null here; whatever file name this returns becomes videoThumb.
            val thumbFilename = ImageHelper.saveImageAsync(
                applicationContext,
                bitmap,
                null,
                imageName,
                MediaData.ImageType.VIDEO_THUMB,
                null
            )
            withContext(Dispatchers.Main) {
                videoThumbSaved(thumbFilename)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getMediaData() : MediaData {
        val data = MediaData()
        data.mediaType = MediaData.MediaType.IMAGE
        return data
    }

    /**
     * Shows a camera or gallery chooser for a picture. The dialog id is REQUEST_IMAGE_PICKER,
     * while reqCode goes on to the media picker.
     */
    private fun showCameraGalleryDialogForImage(reqCode: Int, imageType: MediaData.ImageType) {
        val dialog = CameraGalleryPickerDialog.newInstance(REQUEST_IMAGE_PICKER, object : CameraGalleryPickerDialog.OnPickListener{
            override fun onOptionPicked(
                alertId: Int,
                option: CameraGalleryPickerDialog.PickerOption
            ) {
                //select image from camera or gallery
                val imageSize: Int
                // ALBUM pictures are capped at 100 and every other type at 1280; for example
                // REEL_VIDEO gives 1280 with isProfile false.
                imageSize = if(imageType == MediaData.ImageType.ALBUM) {
                    100
                } else {
                      1280
                }
                selectImage(reqCode, imageType.type, imageType == MediaData.ImageType.ALBUM, option == CameraGalleryPickerDialog.PickerOption.OPTION_CAMERA, imageSize)
            }
        })
        dialog.show(supportFragmentManager, "CameraGalleryPickerDialog")
    }

    /**
     * Starts the inherited media picker, whose result comes back through
     * mediaPickerResultListener.
     */
    internal fun selectImage(id: Int, imageDir: String, isProfile: Boolean, isCamera: Boolean, maxSize: Int) {
        launchMediaPicker(id, imageDir, null, isProfile, isCamera, maxSize, mediaPickerResultListener)
    }

    /**
     * Null or empty names are ignored, and only REEL_VIDEO pictures are applied to the form.
     */
    private fun saveMedia(imageName: String?, imageType: MediaData.ImageType) {
        //image
        if (!TextUtils.isEmpty(imageName)) {
            when(imageType){
                MediaData.ImageType.REEL_VIDEO -> {
                    saveLiveImage(imageName)
                }
                else -> {}
            }
        }
    }

    private fun saveLiveImage(imageName: String?) {
        //image
        videoUri = imageName
        // Marks the cover as a picture so saving and deleting use the REEL_VIDEO folder for
        // videoUri.
        isVideo = false
        ViewUtils.setImageToImageView(this, findViewById(R.id.ivCover), MediaData.ImageType.REEL_VIDEO, imageName)
        // A newly picked cover switches the live flag on by default, as a new video thumbnail also
        // does.
        findViewById<CheckBox>(R.id.cbLive).isChecked = true
    }

    /**
     * Returns false with a toast when no media or no user has been chosen. Otherwise it writes the
     * form into the edited entity or a new one and stores it.
     */
    private fun validateAndSave(): Boolean {
        if(videoUri == null){
            Logger.displayToast(applicationContext, getString(R.string.select_a_video))
            return false
        }
        if(this.selectedUser == null){
            Logger.displayToast(applicationContext, getString(R.string.select_user))
            return false
        }
        // Reusing the loaded entity keeps its identity, so updateUserLive changes the same row.
        val liveEntity = this.liveEntityForEditing ?: UserLiveEntity()
        if(this.liveEntityForEditing == null){
            liveEntity.isVideo = true
        }
        // The date is set to now on every save, including updates.
        liveEntity.date = Calendar.getInstance().time
        liveEntity.liveVideoUrl = this.videoUri
        liveEntity.liveVideoThumbUrl = this.videoThumb
        liveEntity.isVideo = isVideo
        liveEntity.isLive = findViewById<CheckBox>(R.id.cbLive).isChecked
        liveEntity.refUserId = this.selectedUser?.userId ?: 0L
        // An empty field is saved as 0, and so is text outside the Long range, as the previews
        // show it.
        liveEntity.likesCount = if(!TextUtils.isEmpty(findViewById<EditText>(R.id.etLikes).text)) {
            findViewById<EditText>(R.id.etLikes).text.toString().toLongOrNull() ?: 0L
        } else {
            0L
        }
        liveEntity.watchingCount = if(!TextUtils.isEmpty(findViewById<EditText>(R.id.etWatching).text)) {
            findViewById<EditText>(R.id.etWatching).text.toString().toLongOrNull() ?: 0L
        } else {
            0L
        }
        //save user live
        if(this.liveEntityForEditing != null) {
            // Editing updates the loaded row; a new form inserts a fresh one.
            DBHelper.UserLive.updateUserLive(applicationContext, liveEntity)
        } else {
            DBHelper.UserLive.addUserLive(applicationContext, liveEntity) }
        // Returning true lets onClick close the screen.
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 5013 matches the gallery request. Passing false re-checks the permission without asking
        // again.
        if(requestCode == 5013){
            openGalleryForVideo(false)
        }
    }

    /**
     * Runs on Main after the thumbnail is saved; imageName may be null if saving returned no name.
     */
    private fun videoThumbSaved(imageName: String?) {
        this.videoThumb = imageName
        ViewUtils.setImageToImageView(this, findViewById(R.id.ivCover), MediaData.ImageType.VIDEO_THUMB, imageName)
        //select by default for live
        findViewById<CheckBox>(R.id.cbLive).isChecked = true
    }

    /**
     * Serves only the video picker dialog, since the picture dialog has its own listener; the
     * dialog id is not used.
     */
    override fun onOptionPicked(id: Int, option: CameraGalleryPickerDialog.PickerOption) {
        when(option){
            CameraGalleryPickerDialog.PickerOption.OPTION_CAMERA -> {
                openCameraForVideo(true)
            }
            CameraGalleryPickerDialog.PickerOption.OPTION_GALLERY -> {
                openGalleryForVideo(true)
            }
            else -> {}
        }
    }
}
