/*
 * Base for the library's dialog fragments. It builds an untitled, transparent, match-parent
 * Dialog, adding the fullscreen window flag unless a subclass clears isFullScreen first. It keeps
 * the instance across configuration changes. The show and dismiss overrides print and swallow any
 * exception instead of passing it to the caller, and all instances share one companion isBlueTheme
 * flag.
 */
package com.tellavio.library.play_media_picker.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

open class BaseDialogFragment : DialogFragment {

    /**
     * Read only in onCreateDialog, so a subclass must change it before the dialog is created, as
     * CameraGalleryPickerDialog does in setUp.
     */
    protected var isFullScreen = true

    var alertId: Int = 0
        protected set
    var alertActionListener: AlertActionListener? = null

    constructor() : super()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so alertId, the listener and
        // isFullScreen survive even though they are plain fields rather than arguments.
        retainInstance = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        if (activity != null) {
            // Only temporary content: DialogFragment later installs the fragment's own view,
            // inflated from the layout id, as the dialog content.
            val contentView = RelativeLayout(activity)
            contentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(contentView)
            if (dialog.window != null) {
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                if(isFullScreen){
                    dialog.window?.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                }
            }
            return dialog
        }
        return super.onCreateDialog(savedInstanceState)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        try {
            return super.show(transaction, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when the show call threw.
        return 0
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface AlertActionListener {
        fun onAlertAction(dialogFragment: BaseDialogFragment, action: Int)
    }

    companion object {
        const val ALERT_ACTION_YES = 201
        const val ALERT_ACTION_CANCEL = 202
        const val ALERT_ACTION_NEUTRAL = 203

        /**
         * Chosen at random when the class initializes and shared by every instance.
         * CameraGalleryPickerDialog flips it each time its view is created.
         */
        var isBlueTheme = (0..1).random() == 0
    }
}
