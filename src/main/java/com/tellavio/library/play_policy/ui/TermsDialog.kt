/*
 * Shows a non-full-screen dialog with a title, message, optional HTML links and up to two buttons,
 * and reports which button was pressed to a ButtonPressListener together with the alert id.
 * newInstance stores the content in fields through setUp, while positiveText and negativeText are
 * set separately by the caller. Both button texts must be assigned before the view is created,
 * because initUI reads every field once from onViewCreated. Either button notifies the listener
 * and then dismisses the dialog, even if the listener throws.
 */
package com.tellavio.library.play_policy.ui

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.tellavio.library.play_policy.R

class TermsDialog : BaseDialogFragment(), View.OnClickListener {
    private var title: String?=null
    private var message: String?=null
    private var links: String?=null
    private var buttonPressListener: ButtonPressListener? = null
    var positiveText: String?=null
    var negativeText: String?=null

    /**
     * The alert id goes to the base class through setAlertId, and onClick reads it back as alertId
     * so the listener can tell which dialog answered.
     */
    private fun setUp(alertId: Int, title: String?, message: String?, links: String?, buttonPressListener: ButtonPressListener?) {
        super.setAlertId(alertId)
        this.title = title
        this.message = message
        this.links = links
        this.buttonPressListener = buttonPressListener
        setFullScreen(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_policy_dialog_terms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI()
    }

    private fun initUI() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = title
        requireView().findViewById<TextView>(R.id.tvMessage).text = message

        // A null or empty positiveText leaves tvPositive as the layout defines it with no click
        // listener, so taps on it are never reported.
        if (!TextUtils.isEmpty(positiveText)) {
            requireView().findViewById<TextView>(R.id.tvPositive).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvPositive).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvPositive).text = positiveText
        }
        if (!TextUtils.isEmpty(negativeText)) {
            requireView().findViewById<TextView>(R.id.tvNegative).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNegative).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvNegative).text = negativeText
        }

        // Links are parsed as HTML, and LinkMovementMethod is needed for the anchors in it to
        // respond to taps rather than only render as styled text.
        if (!TextUtils.isEmpty(links)) {

            requireView().findViewById<TextView>(R.id.tvLinks).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvLinks).movementMethod = LinkMovementMethod.getInstance()
            // The flag-taking fromHtml overload exists from API 24 (N); older devices use the
            // single-argument form, which FROM_HTML_MODE_LEGACY matches in behaviour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<TextView>(R.id.tvLinks).text =
                    Html.fromHtml(links, Html.FROM_HTML_MODE_LEGACY)
            } else {
                requireView().findViewById<TextView>(R.id.tvLinks).text = Html.fromHtml(links)
            }
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvPositive -> {
                try {
                    // The safe cast passes null when the host is not an AppCompatActivity or the
                    // fragment is detached; any exception from the listener is only printed so
                    // dismiss still runs.
                    buttonPressListener?.onButtonPressed(activity as? AppCompatActivity, alertId, ALERT_ACTION_YES)
                } catch (exc: Exception) {
                    exc.printStackTrace()
                }
                dismiss()
            }
            R.id.tvNegative -> {
                try {
                    buttonPressListener?.onButtonPressed(activity as? AppCompatActivity, alertId, ALERT_ACTION_CANCEL)
                } catch (exc: Exception) {
                    exc.printStackTrace()
                }
                dismiss()
            }
        }
    }

    companion object {
        /**
         * Title and text are non-null here although the fields accept null; links may be null, in
         * which case tvLinks is never shown.
         */
        fun newInstance(alertId: Int, title: String, text: String, links: String?, buttonPressListener: ButtonPressListener) = TermsDialog().apply { setUp(alertId, title, text, links, buttonPressListener) }
    }
}
