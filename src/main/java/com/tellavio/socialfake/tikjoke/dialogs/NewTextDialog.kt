/*
 * Shows a small alert with a title, a message, an optional icon and up to three buttons, and
 * reports the pressed button to an optional listener before closing. newInstance stores the alert
 * id, texts, icon and listener. The button labels are public fields that must be set on the
 * returned instance before the view is created, because initUI reads them only once. Each view
 * creation also flips a flag shared through BaseDialogFragment, so consecutive dialogs alternate
 * between blue accents and the layout's defaults.
 */
package com.tellavio.socialfake.tikjoke.dialogs

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.utils.ViewUtils

class NewTextDialog : BaseDialogFragment(R.layout.dialog_text_new), View.OnClickListener {

    private var icon: Int? = null
    private var message: String? = null
    /**
     * Read once in initUI, like the other two labels. A null or empty label leaves that button's
     * visibility untouched and gives it no click listener.
     */
    var negativeText: String? = null
    var neutralText: String? = null
    var positiveText: String? = null
    private var textDialogListener: TextDialogListener? = null
    private var title: String? = null

    private fun setUp(
        alertId: Int,
        title: String,
        message: String,
        icon: Int?,
        textDialogListener: TextDialogListener?
    ) {
        setAlertId(alertId)
        this.title = title
        this.message = message
        this.icon = icon
        this.textDialogListener = textDialogListener
        setFullScreen(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        // The shared flag is inverted before use. If it was false, this dialog sets it to true and
        // paints the three buttons and the icon background blue. The next dialog then reads true,
        // stores false and keeps the layout colors.
        var isBlueTheme = BaseDialogFragment.isBlueTheme()
        isBlueTheme = !isBlueTheme
        BaseDialogFragment.setBlueTheme(isBlueTheme)
        if (isBlueTheme) {
            val color: Int = ContextCompat.getColor(
                requireView().findViewById<TextView>(R.id.tvMessage).getContext(),
                R.color.tiktok_blue
            )
            requireView().findViewById<TextView>(R.id.tvPositive).setTextColor(color)
            requireView().findViewById<TextView>(R.id.tvNegative).setTextColor(color)
            requireView().findViewById<TextView>(R.id.tvNeutral).setTextColor(color)
            requireView().findViewById<ConstraintLayout>(R.id.clIconContainer).setBackgroundResource(R.drawable.shape_oval_tiktok_blue)
        }
        requireView().findViewById<TextView>(R.id.tvTitle).setText(title)
        requireView().findViewById<TextView>(R.id.tvMessage).setText(message)
        // icon is a drawable resource id. When it is null, the layout's own image stays as it is
        // and no tint is applied.
        if (icon != null) {
            requireView().findViewById<ImageView>(R.id.ivIcon).setImageResource(icon!!)
            ViewUtils.setTintToImageVector(requireView().findViewById<ImageView>(R.id.ivIcon),-1)
        }
        if (!TextUtils.isEmpty(positiveText)) {
            requireView().findViewById<TextView>(R.id.tvPositive).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tvPositive).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvPositive).setText(positiveText)
        }
        if (!TextUtils.isEmpty(negativeText)) {
            requireView().findViewById<TextView>(R.id.tvNegative).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tvNegative).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvNegative).setText(negativeText)
        }
        if (!TextUtils.isEmpty(neutralText)) {
            requireView().findViewById<TextView>(R.id.tvNeutral).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tvNeutral).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvNeutral).setText(neutralText)
        }
    }

    override fun onClick(v: View) {
        // The listener tells the buttons apart only by these action codes together with the alert
        // id: negative sends ALERT_ACTION_CANCEL, neutral sends ALERT_ACTION_NEUTRAL and positive
        // sends ALERT_ACTION_YES.
        when (v.getId()) {
            R.id.tvNegative -> {
                // An exception from the listener is printed and swallowed, so the dialog still
                // dismisses. With no listener, the tap only closes the dialog.
                try {
                    textDialogListener?.onButtonPressed(
                        getAlertId(),
                        ALERT_ACTION_CANCEL
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }

            R.id.tvNeutral -> {
                try {
                    textDialogListener?.onButtonPressed(
                        getAlertId(),
                        ALERT_ACTION_NEUTRAL
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }

            R.id.tvPositive -> {
                try {
                    textDialogListener?.onButtonPressed(
                        getAlertId(),
                        ALERT_ACTION_YES
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }
        }
    }

    interface TextDialogListener {
        fun onButtonPressed(alertId: Int, buttonId: Int)
    }

    companion object {
        /**
         * text becomes the message shown under the title. Button labels are not parameters here,
         * so without them no button is made clickable.
         */
        fun newInstance(
            alertId: Int,
            title: String,
            text: String,
            icon: Int?,
            textDialogListener: TextDialogListener?
        ): NewTextDialog {
            val newTextDialog = NewTextDialog()
            newTextDialog.setUp(
                alertId,
                title,
                text,
                icon,
                textDialogListener
            )
            return newTextDialog
        }
    }
}
