/*
 * Builds or edits a stored user profile. The user picks a profile image and an album image, edits
 * name, username and bio through a text dialog, and types follower, following and like counts,
 * whose formatted preview updates as they type. onCreate reads an optional "USER" entity and a
 * contact type from the intent, wires the views in initUI, and then fills them from the entity if
 * one was given. Image picks come back through imagePickerCallback into saveMedia, and text edits
 * come back through onTextEdited. The toolbar check button runs validateAndSave, which writes the
 * entity to the database and removes replaced image files before the activity finishes.
 */
package com.tellavio.socialfake.tikjoke

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.imageview.ShapeableImageView
import com.tellavio.socialfake.tikjoke.dialogs.EditTextDialog
import com.tellavio.socialfake.tikjoke.managers.PermissionManager
import com.tellavio.socialfake.tikjoke.managers.TutorialManager
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.ImageHelper
import com.tellavio.socialfake.tikjoke.utils.Logger
import com.tellavio.socialfake.tikjoke.utils.ViewUtils
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat
import com.tellavio.socialfake.tikjoke.utils.setIconWithTintAndShow

/**
 * The activity is its own click listener for every tappable view and the listener for
 * EditTextDialog results, so all taps end in onClick and all dialog results end in onTextEdited.
 */
class CreateUserActivity :  AdActivity() , View.OnClickListener,
    EditTextDialog.TextEditedListener {

    /**
     * True only when the intent's CONTACT_TYPE equals CONTACT_TYPE_PROFILE_USER. It is read only
     * when a new entity is created, where it sets both isProfileUser and isCurrentUser.
     */
    private var profileUser:Boolean = false

    /**
     * Image names that will be stored on the entity. They are seeded from the entity being edited
     * and replaced by each new pick.
     */
    private var profilePicURL: String? = null
    private var albumPicURL: String? = null

    /**
     * Names of images picked during this screen session, kept so that a later pick of the same
     * type can delete the earlier file. They start null, so the first pick passes null as the file
     * to remove.
     */
    private var lastProfilePicURL: String? = null
    private var lastAlbumPicURL: String? = null

    /**
     * Non-null means edit mode: validateAndSave then updates this same object instead of inserting
     * a new one.
     */
    private var userEntityForEditing: UserEntity? = null

    companion object{
        /**
         * Dialog ids passed to showEditDialog and matched again in onTextEdited to choose which
         * TextView receives the edited text.
         */
        const val ALERT_NAME = 100
        const val ALERT_USER_NAME = 101
        const val ALERT_BIO = 102

        /**
         * Intent extra key. A missing extra leaves profileUser false, the same result as passing
         * CONTACT_TYPE_CONTACT_USER.
         */
        const val CONTACT_TYPE = "CONTACT_TYPE"
        const val CONTACT_TYPE_PROFILE_USER = 1
        const val CONTACT_TYPE_CONTACT_USER = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_user)


        try{
            changeStatusBarColor(R.color.white)
            changeNavigationBarColor(R.color.white)
            updateSystemUIForDark(false, true, true)
        }catch (ex: Exception){}

        // The entity is read before initUI but applied after it, so setupUIForEditing writes into
        // views whose watchers and switch listener are already attached.
        if(intent.hasExtra("USER")){
            userEntityForEditing = intent.getParcelableExtra("USER")
        }
        if(intent.hasExtra(CONTACT_TYPE)){
            profileUser = intent.getIntExtra(CONTACT_TYPE, CONTACT_TYPE_CONTACT_USER) == CONTACT_TYPE_PROFILE_USER;
        }

        initUI()

        if(userEntityForEditing != null){
            setupUIForEditing()
        }

        //show only once
        if(TutorialManager.showCreateUserAlert){
            // The flag comes from TutorialManager; showOneTimeAlert clears it.
            showOneTimeAlert();
        }
    }

    private fun showOneTimeAlert() {

        var dialogText = getString(R.string.create_user_alert)
        val alertTitle = getString(R.string.create_user)
        val buttonLabel = getString(R.string.continue_ok)

        val dialogId = 1

        // The shown flag is cleared right after this call is made, not when the user dismisses the
        // dialog.
        showTextDialog(
            dialogId,
            alertTitle,
            dialogText,
            buttonLabel,
            null,
            null,
            R.drawable.ic_person_icon,
            null
        )

        //mark alert as shown
        TutorialManager.setCreateUserAlertShown()
    }

    private fun initUI() {

        var tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.setText(getString(R.string.create_user))

        // This toolbar icon acts as the save button; its click reaches onClick, which runs
        // validateAndSave.
        var ivNext = findViewById<ImageView>(R.id.ivToolbarIcon1)
        ivNext.setIconWithTintAndShow(R.drawable.ic_check_24, ContextCompat.getColor(this, R.color.tiktok_blue))

        ivNext.setOnClickListener(this);

        //followers
        var etFollowers = findViewById<EditText>(R.id.etFollowers)
        // Each counter field mirrors its value into a preview TextView. The digits are parsed as a
        // Long and passed through formatNumberAsReadableFormat, and an empty field shows "0".
        etFollowers.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The text is read back from the view by id rather than from the s parameter; both
                // hold the same field's text.
                if(!TextUtils.isEmpty(findViewById<EditText>(R.id.etFollowers).getText())){
                    var followers = findViewById<EditText>(R.id.etFollowers).getText().toString().toLong();
                    findViewById<TextView>(R.id.tvFollowers).text = followers.formatNumberAsReadableFormat();
                }else{
                    findViewById<TextView>(R.id.tvFollowers).text = "0";
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        //following
        var etFollowing = findViewById<EditText>(R.id.etFollowing)
        // Same preview logic as for followers, writing into tvFollowing.
        etFollowing.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(!TextUtils.isEmpty(findViewById<EditText>(R.id.etFollowing).getText())){
                    var following = findViewById<EditText>(R.id.etFollowing).getText().toString().toLong();
                    findViewById<TextView>(R.id.tvFollowing).text = following.formatNumberAsReadableFormat();
                }else{
                    findViewById<TextView>(R.id.tvFollowing).text = "0";
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        //likes
        var etLikes = findViewById<EditText>(R.id.etLikes)
        // Same preview logic again, writing into tvLikes.
        etLikes.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(!TextUtils.isEmpty(findViewById<EditText>(R.id.etLikes).getText())){
                    var likes = findViewById<EditText>(R.id.etLikes).getText().toString().toLong();
                    findViewById<TextView>(R.id.tvLikes).text = likes.formatNumberAsReadableFormat();
                }else{
                    findViewById<TextView>(R.id.tvLikes).text = "0";
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Sets the verified icon once from the switch's initial state, because the listener below
        // only reacts to later changes, including the one made in setupUIForEditing.
        ViewUtils.showVerifiedIcon(
            this, findViewById<SwitchCompat>(R.id.swVerified).isChecked,
            findViewById<TextView>(R.id.tvVerified)
        );

        //verified icon selector
        findViewById<SwitchCompat>(R.id.swVerified).setOnCheckedChangeListener{buttonView, isChecked ->
            ViewUtils.showVerifiedIcon(this, isChecked, findViewById<TextView>(R.id.tvVerified));
        }

        //choose profile photo
        findViewById<ConstraintLayout>(R.id.clProfileImage).setOnClickListener(this);
        // The image container and its label open the same picker; onClick handles both ids in one
        // branch.
        findViewById<TextView>(R.id.tvChangePhoto).setOnClickListener(this);

        //choose album photo
        findViewById<ConstraintLayout>(R.id.clAlbumPhoto).setOnClickListener(this)
        findViewById<TextView>(R.id.tvChangeAlbum).setOnClickListener(this);

        //name bar
        findViewById<TextView>(R.id.tvNameTitle).setOnClickListener(this);
        // The title and the value view of each text row share one onClick branch, so tapping
        // either opens the dialog.
        findViewById<TextView>(R.id.tvName).setOnClickListener(this)

        //username bar
        findViewById<TextView>(R.id.tvUserNameTitle).setOnClickListener(this);
        findViewById<TextView>(R.id.tvUserName).setOnClickListener(this)

        //bio bar
        findViewById<TextView>(R.id.tvBioTitle).setOnClickListener(this);
        findViewById<TextView>(R.id.tvBio).setOnClickListener(this)
    }

    /**
     * Opens EditTextDialog seeded with the current text. The dialog id comes back in onTextEdited
     * or onCancelled, so the result lands in the right view.
     */
    private fun showEditDialog(dialogId: Int, title: String, value: String){
        var dialog = EditTextDialog.newInstance(dialogId,  title, value, title,true, this)
        dialog.show(getSupportFragmentManager(), EditTextDialog::class.java.simpleName)
    }

    /**
     * Copies the entity into the views and into profilePicURL and albumPicURL. lastProfilePicURL
     * and lastAlbumPicURL stay null, so the entity's own files are not deleted by saveMedia.
     */
    private fun setupUIForEditing(){
        userEntityForEditing?.let { entity ->

            //notify listener
            findViewById<SwitchCompat>(R.id.swVerified).isChecked = entity.isVerified;

            //profile
            profilePicURL = entity.profilePic;
            ViewUtils.setImageToImageView(getApplicationContext(),
                findViewById<ShapeableImageView>(R.id.ivProfileImage),MediaData.ImageType.PROFILE,
                profilePicURL
            );

            //album
            albumPicURL = entity.defaultAlbumPic
            // With no album image, the album view keeps its layout default and is not set
            // spinning.
            if(albumPicURL != null){
                ViewUtils.setImageToImageView(getApplicationContext(),
                    findViewById<ShapeableImageView>(R.id.ivAlbumImage),MediaData.ImageType.ALBUM,
                    albumPicURL
                );
                startAlbumRotation() //start rotation
            }

            findViewById<TextView>(R.id.tvName).setText(entity.firstName);
            findViewById<TextView>(R.id.tvUserName).setText(entity.userName);
            findViewById<TextView>(R.id.tvBio).setText(entity.bio);

            // setText on the counter fields fires the TextWatchers added in initUI, so the preview
            // labels show the formatted numbers immediately.
            findViewById<EditText>(R.id.etFollowing).setText(entity.following.toString());
            findViewById<EditText>(R.id.etFollowers).setText(entity.followers.toString());
            findViewById<EditText>(R.id.etLikes).setText(entity.likes.toString());
        }
    }


    /**
     * Routes clicks by view id. Ids not listed do nothing, and a null view gives a null id that
     * matches no branch.
     */
    override fun onClick(view: View?) {

        val id = view?.id
        when (id) {
            R.id.ivToolbarIcon1 -> {
                // The activity finishes only on success; a failed validation has already shown a
                // toast and keeps the screen open.
                if(validateAndSave()){
                    finish()
                }
            }

            //profile image
            R.id.clProfileImage, R.id.tvChangePhoto -> selectImage(true, true);

            //album
            R.id.clAlbumPhoto, R.id.tvChangeAlbum -> selectImage(
                true,
                false
            )

            //name
            R.id.tvNameTitle, R.id.tvName -> {
                var alertTitle = getString(R.string.name);
                showEditDialog(ALERT_NAME, alertTitle, findViewById<TextView>(R.id.tvName).text.toString());
            }

            //username
            R.id.tvUserNameTitle, R.id.tvUserName -> {
                var alertTitle = getString(R.string.username);
                showEditDialog(ALERT_USER_NAME, alertTitle, findViewById<TextView>(R.id.tvUserName).text.toString());
            }

            //bio
            R.id.tvBioTitle, R.id.tvBio -> {
                var alertTitle = getString(R.string.bio);
                showEditDialog(ALERT_BIO, alertTitle, findViewById<TextView>(R.id.tvBio).text.toString());
            }

        }
    }

    /**
     * Builds the picker request: always an image, tagged PROFILE or ALBUM so that saveMedia knows
     * which view and fields to update.
     */
    private fun getMediaData(isProfile: Boolean): MediaData{
        var mediaData = MediaData();

        mediaData.mediaType = MediaData.MediaType.IMAGE;
        mediaData.imageType = if(isProfile)MediaData.ImageType.PROFILE else MediaData.ImageType.ALBUM

        return mediaData;
    }

    /**
     * With storage permission granted, launches the camera/gallery picker directly. Otherwise it
     * asks for permission with request code 5000 for the profile image or 5001 for the album
     * image. onRequestPermissionsResult maps those codes back and calls this method again with
     * requestPermission false, so a denial does not lead to a second prompt.
     */
    private fun selectImage(requestPermission: Boolean,isProfile: Boolean){
        if(PermissionManager.getInstance().isReadExternalStorageAllowed(getApplicationContext())){
            val mediaData = getMediaData(isProfile);
            mediaData.pickerType = MediaData.PickerType.CAMERA_GALLERY;

            launchMediaPickerSquare(mediaData,true);

        }else{
            if(requestPermission){
                PermissionManager.getInstance().requestReadExternalStoragePermission(
                    this,
                    "Permission Required",
                    if(isProfile) 5000 else 5001
                );
            }
        }
    }

    /**
     * saveMedia runs before the superclass callback, so the views and fields are updated first.
     */
    override fun imagePickerCallback(mediaData: MediaData?) {
        saveMedia(mediaData);
        super.imagePickerCallback(mediaData);
    }

    /**
     * Ignores null data and an empty image name. Otherwise it shows the new image, asks
     * ImageHelper to remove the previous pick of the same type, and records the new name in both
     * fields. Example: picking A and then B removes A and keeps B. The edited entity's original
     * image is handled only in validateAndSave.
     */
    private fun saveMedia(mediaData: MediaData?){
        mediaData?.let { data ->

            val imageURL = data.imageName;

            if(TextUtils.isEmpty(imageURL)) return;

            when (data.imageType) {
                //profile
                MediaData.ImageType.PROFILE -> {
                    ViewUtils.setImageToImageView(getApplicationContext(),
                        findViewById<ShapeableImageView>(R.id.ivProfileImage), data.imageType, imageURL
                    );

                    //delete previously picked profile image
                    ImageHelper.removeFile(getApplicationContext(), lastProfilePicURL, MediaData.ImageType.PROFILE)

                    lastProfilePicURL = imageURL
                    profilePicURL = imageURL
                }

                //album
                MediaData.ImageType.ALBUM -> {
                    ViewUtils.setImageToImageView(getApplicationContext(),
                        findViewById<ShapeableImageView>(R.id.ivAlbumImage), data.imageType, imageURL
                    );
                    startAlbumRotation() //start rotation

                    //delete previously picked album image
                    ImageHelper.removeFile(getApplicationContext(), lastAlbumPicURL, MediaData.ImageType.ALBUM)

                    lastAlbumPicURL = imageURL
                    albumPicURL = imageURL
                }

                else -> {}
            }
        }
    }

    /**
     * Each pass turns the album container by 360 degrees over 5000 ms at constant speed, then
     * hands itself in as the end action to start the next pass. This gives a continuous spin that
     * is no longer rescheduled once the activity is finishing.
     */
    var rotationRunnable: Runnable = object : Runnable { //rotate again
        override fun run() {
            if(!isFinishing){
                val albumPicLay = findViewById<ConstraintLayout>(R.id.clAlbumPhoto);
                albumPicLay?.animate()
                    ?.rotationBy(360f)?.withEndAction(this)?.setDuration(5000)
                    ?.setInterpolator(LinearInterpolator())
                    ?.start();
            }
        }
    }

    /**
     * Starts the first pass; rotationRunnable schedules every later one. rotationBy is relative,
     * so each call keeps turning from the view's current angle.
     */
    private fun startAlbumRotation(){

        //remove old animations and rotate the photo
        try{
            findViewById<ConstraintLayout>(R.id.clAlbumPhoto).clearAnimation();
            findViewById<ConstraintLayout>(R.id.clAlbumPhoto).animate()
                .rotationBy(360f)
                .withEndAction(rotationRunnable)
                .setDuration(5000)
                .setInterpolator(LinearInterpolator()).start();
        }catch (ex: Exception){}
    }

    /**
     * Requires a non-empty name and username; either failure shows a toast and returns false
     * before anything is written. It stores the username in lowercase and saves an empty counter
     * field as 0, then updates the row in edit mode or inserts a new one.
     */
    private fun validateAndSave(): Boolean{

        //name
        if(TextUtils.isEmpty(findViewById<TextView>(R.id.tvName).getText())){
            Logger.displayToast(getApplicationContext(), getString(R.string.alert_enter_name))
            return false;
        }

        //username
        if(TextUtils.isEmpty(findViewById<TextView>(R.id.tvUserName).getText())){
            Logger.displayToast(getApplicationContext(), getString(R.string.alert_enter_username))
            return false;
        }

        var user: UserEntity? =  userEntityForEditing;
        if(user == null){
            //create a user
            user = UserEntity();
            user.isProfileUser = profileUser;
            // A new profile user is also marked as the current user; a contact user gets false for
            // both flags.
            user.isCurrentUser = user.isProfileUser;
        }

        // The old image names are captured before the fields below overwrite them, because user
        // and userEntityForEditing are the same object in edit mode.
        val oldProfilePicURL = userEntityForEditing?.profilePic
        val oldAlbumPicURL = userEntityForEditing?.defaultAlbumPic

        //images
        user.profilePic = profilePicURL
        user.defaultAlbumPic = albumPicURL

        user.isVerified = findViewById<SwitchCompat>(R.id.swVerified).isChecked;
        user.firstName = findViewById<TextView>(R.id.tvName).text.toString();
        // Example: "John_Doe" is saved as "john_doe".
        user.userName = findViewById<TextView>(R.id.tvUserName).text.toString().lowercase();
        user.bio = findViewById<TextView>(R.id.tvBio).text.toString();

        //parse counters
        var following = if(!TextUtils.isEmpty(findViewById<EditText>(R.id.etFollowing).getText()))
            findViewById<EditText>(R.id.etFollowing).getText().toString().toLong() else 0L

        var followers = if(!TextUtils.isEmpty(findViewById<EditText>(R.id.etFollowers).getText()))
            findViewById<EditText>(R.id.etFollowers).getText().toString().toLong() else 0L

        var likes = if(!TextUtils.isEmpty(findViewById<EditText>(R.id.etLikes).getText()))
            findViewById<EditText>(R.id.etLikes).getText().toString().toLong() else 0L

        user.followers = followers;
        user.following = following;
        user.likes = likes;

        //save to database
        if(userEntityForEditing != null){
            DBHelper.User.updateUser(getApplicationContext(), user)
        }else{
            DBHelper.User.addUser(getApplicationContext(), user, null);
        }

        //delete old files
        if(oldProfilePicURL != null && oldProfilePicURL != profilePicURL)
            ImageHelper.removeFile(getApplicationContext(), oldProfilePicURL, MediaData.ImageType.PROFILE)

        if(oldAlbumPicURL != null && oldAlbumPicURL != albumPicURL)
            ImageHelper.removeFile(getApplicationContext(), oldAlbumPicURL, MediaData.ImageType.ALBUM)

        return true;
    }

    /**
     * Maps the request codes from selectImage back to the image type and tries again without
     * prompting. That second attempt opens the picker only if the permission check now passes;
     * grantResults itself is not read.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when(requestCode){
            5000 -> selectImage(false, true)
            5001 -> selectImage(false, false)
        }
    }

    /**
     * Puts the dialog's text into the view that matches the id; validateAndSave later reads the
     * value from that view. Unknown ids are ignored.
     */
    override fun onTextEdited(alertId: Int, text: String, editingObject: Any?) {
        when(alertId) {
            ALERT_NAME -> {
                findViewById<TextView>(R.id.tvName).setText(text)
            }
            ALERT_USER_NAME -> {
                findViewById<TextView>(R.id.tvUserName).setText(text)
            }
            ALERT_BIO -> {
                findViewById<TextView>(R.id.tvBio).setText(text)
            }
        }
    }

    /**
     * Cancelling a dialog leaves the current text unchanged.
     */
    override fun onCancelled(alertId: Int) {

    }
}
