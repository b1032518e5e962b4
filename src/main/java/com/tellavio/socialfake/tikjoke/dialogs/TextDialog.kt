/*
 * Shows a message dialog with a title and up to three optional buttons, and reports which button
 * was tapped. newInstance stores the alert id, title, message and listener before the dialog is
 * shown. The caller sets the button labels through the public fields, and onViewCreated reads
 * every value once to fill the layout. Each tap sends the alert id and a button constant to the
 * listener, then dismisses.
 */
package com.tellavio.socialfake.tikjoke.dialogs

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.tellavio.socialfake.tikjoke.R

class TextDialog : BaseDialogFragment(R.layout.dialog_text), View.OnClickListener {
    private var title: String? = null
    private var message: String? = null
    /**
     * Labels must be set before the view is created, because initUI reads them only once; later
     * changes do not reach the screen.
     */
    var positiveText: String? = null
    var negativeText: String? = null
    var neutralText: String? = null
    private var termsListener: TermsListener? = null

    interface TermsListener {
        fun onButtonPressed(alertId: Int, buttonId: Int)
    }

    /**
     * Values are kept in instance fields, so only the instance set up by newInstance carries them;
     * a TextDialog built with the bare constructor has a null title, message and listener.
     */
    private fun setUp(
        alertId: Int,
        title: String?,
        message: String?,
        termsListener: TermsListener?
    ) {
        this.alertId = alertId
        this.title = title
        this.message = message
        this.termsListener = termsListener
        this.setFullScreen(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        view!!.findViewById<TextView>(R.id.tvTitle).text =
            title
        view!!.findViewById<TextView>(R.id.tvMessage).text =
            message
        // A null or empty label gets no click listener, and its visibility stays as the layout
        // declares it; for example, setting only positiveText wires up just tvPositive.
        if (!TextUtils.isEmpty(positiveText)) {
            view!!.findViewById<TextView>(R.id.tvPositive).visibility =
                View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvPositive)
                .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvPositive).text =
                positiveText
        }
        if (!TextUtils.isEmpty(negativeText)) {
            view!!.findViewById<TextView>(R.id.tvNegative).visibility =
                View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvNegative)
                .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvNegative).text =
                negativeText
        }

        if (!TextUtils.isEmpty(neutralText)) {
            view!!.findViewById<TextView>(R.id.tvNeutral).visibility =
                View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvNeutral)
                .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvNeutral).text =
                neutralText
        }
    }

    /**
     * Each button sends the stored alertId with its own action constant. An exception thrown by
     * the listener is printed, and the dialog is still dismissed.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvPositive -> {
                try {
                    termsListener?.onButtonPressed(alertId, ALERT_ACTION_YES)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }
            R.id.tvNegative -> {
                try {
                    termsListener?.onButtonPressed(alertId, ALERT_ACTION_CANCEL)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }
            R.id.tvNeutral -> {
                try {
                    termsListener?.onButtonPressed(alertId, ALERT_ACTION_NEUTRAL)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }
        }
    }

    companion object {
        fun newInstance(
            alertId: Int,
            title: String,
            text: String,
            termsListener: TermsListener?
        ): TextDialog {
            // The returned dialog is not yet shown; callers set any button labels first and then
            // show it.
            val dialog = TextDialog()
            dialog.setUp(alertId, title, text, termsListener)
            return dialog
        }
    }
}
