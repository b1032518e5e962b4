/*
 * Shows a non-fullscreen list of languages in a RecyclerView and hands the chosen one back to a
 * listener supplied by the caller. newInstance builds the dialog and stores the alert id and
 * listener. Once the view exists, initUI attaches a layout manager and the cancel handler, then
 * listLanguages fills the list from Constants.Locale.LANGUAGE_LIST, passing the current language
 * code from LocaleHelper. The dialog itself is given to the adapter as its click listener, and
 * cancel taps also come back to onClick.
 */
package com.tellavio.socialfake.tikjoke.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.adapters.LanguageRecyclerAdapter
import com.tellavio.socialfake.tikjoke.utils.Constants
import com.tellavio.socialfake.tikjoke.utils.LocaleHelper
import com.tellavio.socialfake.tikjoke.utils.WrapContentLinearLayoutManager

class LanguageListDialog : BaseDialogFragment(), View.OnClickListener {
    private var adapter: LanguageRecyclerAdapter? = null
    /**
     * Set only through newInstance. When it is null, a tapped language is ignored and the dialog
     * stays open.
     */
    private var languageSelectionListener: LanguageSelectionListener? = null

    private fun setUp(alertId: Int, languageSelectionListener: LanguageSelectionListener) {
        setAlertId(alertId)
        this.languageSelectionListener = languageSelectionListener
        setFullScreen(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_language_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
        listLanguages()
    }

    private fun initUI(v: View) {
        activity?.let {
            // The layout manager is set only while an activity is attached. A RecyclerView without
            // one lays out no rows.
            requireView().findViewById<RecyclerView>(R.id.rvLanguage).layoutManager =
                WrapContentLinearLayoutManager(
                    it
                )
        }
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
    }

    private fun listLanguages() {
        // Any failure while building the adapter is printed and swallowed, which leaves the list
        // empty. A null context skips the adapter in the same way.
        try {
            context?.let {
                adapter = LanguageRecyclerAdapter(
                    Constants.Locale.LANGUAGE_LIST,
                    LocaleHelper.getLanguageCode(it),
                    this
                )
                requireView().findViewById<RecyclerView>(R.id.rvLanguage).adapter = adapter
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.rlLanguageRoot -> {
                // A row tap is acted on only when the view's tag is a LanguageData. Any other
                // tapped view with this id does nothing.
                if (view.tag is LanguageData) {
                    val data: LanguageData = view.tag as LanguageData
                    val listener = languageSelectionListener
                    if (listener != null) {
                        listener.onLanguageSelected(data)
                        dismiss()
                    }
                }
            }

            R.id.tvCancel -> dismiss()
        }
    }

    data class LanguageData(
        var languageName: String? = null,
        var language: String? = null,
        var code: String? = null
    )

    interface LanguageSelectionListener {
        fun onLanguageSelected(language: LanguageData)
    }

    companion object {
        fun newInstance(
            alertId: Int,
            languageSelectionListener: LanguageSelectionListener,
        ): LanguageListDialog {
            val languageListDialog = LanguageListDialog()
            languageListDialog.setUp(
                alertId,
                languageSelectionListener
            )
            return languageListDialog
        }
    }
}
