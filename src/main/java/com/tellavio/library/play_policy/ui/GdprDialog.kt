package com.tellavio.library.play_policy.ui

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tellavio.library.play_policy.R

/**
 * Consent dialog: title, header, consent text, an optional no-consent note and HTML links, with up
 * to three buttons. Positive and negative close it; neutral leaves it open, since the answer is
 * still pending.
 */
class GdprDialog : BaseDialogFragment(), View.OnClickListener {
    private var title: String? = null
    private var header: String? = null
    private var text: String? = null
    private var nonConsentText: String? = null
    private var links: String? = null
    private var buttonPressListener: ButtonPressListener? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var neutralText: String? = null

    fun setPositiveText(text: String) { positiveText = text }
    fun setNegativeText(text: String) { negativeText = text }
    fun setNeutralText(text: String) { neutralText = text }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.play_policy_dialog_gdpr, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<TextView>(R.id.tvHeader).text = header
        view.findViewById<TextView>(R.id.tvMessage).text = text
        showIfSet(view.findViewById(R.id.tvNonConsent), nonConsentText)
        view.findViewById<TextView>(R.id.tvLinks).movementMethod = LinkMovementMethod.getInstance()
        showIfSet(view.findViewById(R.id.tvLinks), links?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) })
        for ((id, label) in listOf(R.id.tvPositive to positiveText, R.id.tvNegative to negativeText, R.id.tvNeutral to neutralText)) {
            val button = view.findViewById<TextView>(id)
            if (showIfSet(button, label)) button.setOnClickListener(this)
        }
    }

    private fun showIfSet(view: TextView, value: CharSequence?): Boolean {
        if (value.isNullOrEmpty()) return false
        view.text = value
        view.visibility = View.VISIBLE
        return true
    }

    override fun onClick(v: View) {
        val buttonId = when (v.id) {
            R.id.tvPositive -> ALERT_ACTION_YES
            R.id.tvNegative -> ALERT_ACTION_CANCEL
            else -> ALERT_ACTION_NEUTRAL
        }
        try {
            buttonPressListener?.onButtonPressed(activity as? AppCompatActivity, alertId, buttonId)
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
        if (buttonId != ALERT_ACTION_NEUTRAL) dismiss()
    }

    companion object {
        fun newInstance(
            alertId: Int, title: String, header: String, text: String, nonConsentText: String, links: String,
            buttonPressListener: ButtonPressListener
        ) = GdprDialog().apply {
            setAlertId(alertId)
            this.title = title
            this.header = header
            this.text = text
            this.nonConsentText = nonConsentText
            this.links = links
            this.buttonPressListener = buttonPressListener
            setFullScreen(false)
        }
    }
}
