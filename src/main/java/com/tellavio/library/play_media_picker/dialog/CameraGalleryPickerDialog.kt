/*
 * Shows a non-fullscreen dialog with a camera area and a gallery area. A tap reports the matching
 * PickerOption and this dialog's alertId to the listener given to newInstance, then dismisses the
 * dialog. newInstance stores both as plain fields, which the base class's retained instance keeps
 * across configuration changes.
 */
package com.tellavio.library.play_media_picker.dialog

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tellavio.library.play_media_picker.R

class CameraGalleryPickerDialog : BaseDialogFragment(R.layout.play_picker_dialog_camera_gallery),
    View.OnClickListener {

    private var onPickListener: OnPickListener? = null

    private fun setUp(alertId: Int, onPickListener: OnPickListener?) {
        this.alertId = alertId
        this.onPickListener = onPickListener
        // Clearing this here, before show, keeps onCreateDialog from adding the fullscreen window
        // flag.
        this.isFullScreen = false
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        // Toggles the shared companion flag on every view creation, so each time a dialog is shown
        // it leaves the flag opposite to what it was before.
        isBlueTheme = !isBlueTheme
        requireView().findViewById<ConstraintLayout>(R.id.clCameraContainer).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clGalleryContainer).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.clCameraContainer -> {
                // A listener exception is printed so that dismiss still runs. With a null listener
                // the tap only dismisses.
                try {
                    onPickListener?.onOptionPicked(alertId, PickerOption.OPTION_CAMERA)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }
            R.id.clGalleryContainer -> {
                try {
                    onPickListener?.onOptionPicked(alertId, PickerOption.OPTION_GALLERY)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }
        }
    }

    enum class PickerOption {
        OPTION_CAMERA, OPTION_GALLERY
    }

    interface OnPickListener {
        fun onOptionPicked(alertId: Int, pickerOption: PickerOption)
    }

    companion object {

        fun newInstance(alertId: Int, onPickListener: OnPickListener?): CameraGalleryPickerDialog {
            val alert = CameraGalleryPickerDialog()
            alert.setUp(alertId, onPickListener)
            return alert
        }
    }

}
