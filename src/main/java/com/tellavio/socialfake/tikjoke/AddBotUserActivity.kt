/*
 * Provides a screen for creating a bot user from a username, a display name, follower and
 * following counts and an optional profile picture. On creation it wires every control to the
 * single onClick dispatcher, pre-fills both counts with random values and may show a tutorial
 * alert. Tapping the picture opens a camera-or-gallery chooser, which hands off to
 * launchMediaPicker with the registered result launcher. The result handler shows the image and
 * keeps its name in profilePicURL. Saving reads that name and the form into a PlayUser, stores it,
 * and resets the form for the next entry.
 */
package com.tellavio.socialfake.tikjoke

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textfield.TextInputEditText
import com.tellavio.library.play_bot.PlayUsers
import com.tellavio.library.play_bot.models.PlayUser
import com.tellavio.library.play_media_picker.helper.MediaResultHelper
import com.tellavio.library.play_media_picker.dialog.CameraGalleryPickerDialog
import com.tellavio.socialfake.tikjoke.managers.TutorialManager
import com.tellavio.socialfake.tikjoke.model.MediaData.ImageType
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.ImageHelper
import com.tellavio.socialfake.tikjoke.utils.Logger
import com.tellavio.socialfake.tikjoke.utils.loadImageFromResource
import com.tellavio.socialfake.tikjoke.utils.setIconAndShow

class AddBotUserActivity : AdActivity(), View.OnClickListener {

    /**
     * Holds the image name from the last picker result, or null when no picture has been chosen
     * since the last save.
     */
    private var profilePicURL: String? = null
    private var isAdShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowAdsOnResume(true)
        setContentView(R.layout.activity_add_bot_user)
        initUI()
        // The alert depends only on the TutorialManager flag, and showAlertDialog reports it as
        // shown right after displaying it.
        if (TutorialManager.showAddBotUserAlert) {
            showAlertDialog()
        }

    }

    private fun showAlertDialog() {

        val title = getString(R.string.add_bot_users)
        val mSubtitle = getString(R.string.alert_add_bot_users)
        val positiveButtonText = getString(R.string.ok)

        showTextDialog(
            0,
            title,
            mSubtitle,
            positiveButtonText,
            null,
            null,
            R.drawable.add_user_png,
            null
        )

        TutorialManager.addBotUserAlertShown()
    }

    private fun initUI() {


        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.add_user)
        findViewById<ImageView>(R.id.ivToolbarIcon1).setIconAndShow(R.drawable.ic_group_black_24dp)
        findViewById<ImageView>(R.id.ivToolbarIcon1).setOnClickListener(this)
        findViewById<ShapeableImageView>(R.id.ivProfilePic).setOnClickListener(this)

        findViewById<ImageView>(R.id.ivRandomFollowers).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivRandomFollowing).setOnClickListener(this)

        findViewById<ImageView>(R.id.ivResetFollowers).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivResetFollowing).setOnClickListener(this)

        findViewById<TextView>(R.id.tvSave).setOnClickListener(this)
        // Both count fields start filled, so a user can be saved after typing only the two names.
        setRandomFollowers()
        setRandomFollowing()
    }

    private fun setRandomFollowers() {
        // The range is inclusive at both ends, so the value can be anything from 100 to 1000000,
        // for example 53417.
        val randomFollowers = (100..1000000).random()

        findViewById<TextInputEditText>(R.id.etFollowers).setText(randomFollowers.toString())
    }

    private fun setRandomFollowing() {
        val randomFollowing = (100..1000000).random()

        findViewById<TextInputEditText>(R.id.etFollowing).setText(randomFollowing.toString())

    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.ivToolbarIcon1 -> {
                ActivityUtils.launchBotUserListActivity(this)
            }

            R.id.ivRandomFollowers -> setRandomFollowers()
            R.id.ivRandomFollowing -> setRandomFollowing()

            R.id.ivResetFollowers -> {
                findViewById<TextInputEditText>(R.id.etFollowers).setText("0")
            }

            R.id.ivResetFollowing -> {
                findViewById<TextInputEditText>(R.id.etFollowing).setText("0")
            }

            R.id.tvSave -> {
                addUser()
            }

            R.id.ivProfilePic -> {
                showCameraGalleryDialogForImage()
            }
        }
    }

    private fun showCameraGalleryDialogForImage() {

        val dialog =
            CameraGalleryPickerDialog.newInstance(
                1,
                object : CameraGalleryPickerDialog.OnPickListener {
                    override fun onOptionPicked(
                        alertId: Int,
                        option: CameraGalleryPickerDialog.PickerOption
                    ) {
                        // Any option other than OPTION_CAMERA is passed on as false.
                        selectProfilePic(option == CameraGalleryPickerDialog.PickerOption.OPTION_CAMERA)
                    }
                }
            )
        dialog.show(supportFragmentManager, "CameraGalleryPickerDialog")
    }

    private fun selectProfilePic(isCameraPhoto: Boolean) {

        launchMediaPicker(
            1,
            ImageType.BOT_PROFILE.type,
            null,
            true,
            isCameraPhoto,
            128,
            mediaPickerResultListener
        )
    }

    /**
     * Registered in a property initializer so it runs while the activity is being constructed,
     * since AndroidX requires registration before the activity reaches STARTED. A result is
     * handled only when it is RESULT_OK and carries an Intent, so a cancelled pick leaves the
     * current picture unchanged.
     */
    private val mediaPickerResultListener =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { data ->
                    val helper = MediaResultHelper(data)
                    updateProfileImage(helper.imageName)
                }
            }
        }


    private fun updateProfileImage(imageName: String) {

        ImageHelper.setImageToImageViewScaled(
            applicationContext,
            imageName,
            null,
            ImageType.BOT_PROFILE,
            R.drawable.default_user,
            findViewById<ImageView>(R.id.ivProfilePic),
            isMutable = true,
            recycle = false
        )

        // The name is stored only after it has been applied to the view, and addUser later saves
        // it as the user's pic.
        profilePicURL = imageName

    }

    private fun addUser() {


        // Only the username and the name are required; when either is empty, nothing is saved and
        // a toast is shown instead.
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etUserName).text) &&
            !TextUtils.isEmpty(findViewById<EditText>(R.id.etName).text)
        ) {

            // An empty field, for example one left blank after a reset, is saved as 0 rather than
            // being parsed.
            val followers: Long =
                if (!TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.etFollowers).text))
                    findViewById<TextInputEditText>(R.id.etFollowers).text.toString().toLong()
                else
                    0

            val following: Long =
                if (!TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.etFollowing).text))
                    findViewById<TextInputEditText>(R.id.etFollowing).text.toString().toLong()
                else
                    0

            // pic stays null if no picture was picked for this entry.
            val user = PlayUser(
                0,
                userName = findViewById<EditText>(R.id.etUserName).text.toString(),
                name = findViewById<EditText>(R.id.etName).text.toString(),
                dob = null,
                pic = profilePicURL,
                isActive = true,
                followCount = followers,
                followingCount = following
            )
            PlayUsers.addUserToDB(applicationContext, user)
            // The form is cleared only after the insert call returns, so a failed save keeps what
            // the user typed.
            findViewById<EditText>(R.id.etUserName).setText("")
            findViewById<EditText>(R.id.etName).setText("")
            findViewById<TextInputEditText>(R.id.etFollowers).setText("")
            findViewById<TextInputEditText>(R.id.etFollowing).setText("")
            // Clearing this stops the next user from inheriting the previous picture.
            profilePicURL = null
            findViewById<ShapeableImageView>(R.id.ivProfilePic).loadImageFromResource(R.drawable.default_user)
            // The counts are filled with fresh random values, replacing the empty strings set just
            // above.
            setRandomFollowers()
            setRandomFollowing()
        } else {
            Logger.displayToast(applicationContext, getString(R.string.add_bot_user_error))
        }
    }

}
