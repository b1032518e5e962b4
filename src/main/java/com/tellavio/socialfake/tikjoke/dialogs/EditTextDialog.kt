/*
 * Shows a small dialog, not full screen, with a title and an edit box filled from fields that
 * newInstance sets in code rather than in arguments; the base class's retained instance keeps them
 * across recreation. The result goes to the listener with the dialog's alert id, so one listener
 * can tell several dialogs apart. A null listener still lets either button dismiss.
 */
package com.tellavio.socialfake.tikjoke.dialogs

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tellavio.socialfake.tikjoke.R

/**
 * Edits one text. OK reports the text, Cancel reports the cancel; both then dismiss.
 */
class EditTextDialog : BaseDialogFragment(R.layout.dialog_edit_text), View.OnClickListener {
    private var title: String? = null
    private var value: String? = null
    private var hintText: String? = null
    private var singleLine = true
    private var textEditedListener: TextEditedListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<EditText>(R.id.etText).apply {
            setSingleLine(singleLine)
            hint = hintText
            setText(value)
            // Puts the cursor after the preset text, so typing appends to it.
            setSelection(length())
            requestFocus()
        }
        view.findViewById<View>(R.id.tvPositive).setOnClickListener(this)
        view.findViewById<View>(R.id.tvNegative).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tvPositive) {
            // The box is read at click time; the third argument is always null from this dialog.
            textEditedListener?.onTextEdited(alertId, requireView().findViewById<EditText>(R.id.etText).text.toString(), null)
        } else {
            // Any view other than the positive button, the negative one included, counts as a
            // cancel.
            textEditedListener?.onCancelled(alertId)
        }
        dismiss()
    }

    interface TextEditedListener {
        fun onTextEdited(alertId: Int, text: String, editingObject: Any?)
        fun onCancelled(alertId: Int)
    }

    companion object {
        fun newInstance(alertId: Int, title: String, text: String, hint: String, singleLine: Boolean, listener: TextEditedListener?) =
            EditTextDialog().apply {
                setAlertId(alertId)
                setFullScreen(false)
                this.title = title
                value = text
                hintText = hint
                this.singleLine = singleLine
                textEditedListener = listener
            }
    }
}
