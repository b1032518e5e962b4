/*
 * Lists languages as rows with a name and a radio button, checked on the row whose code matches
 * currentLanguageCode. Each row carries its LanguageData in its tag and shares one click listener,
 * so a tap tells the listener which language was picked.
 */
package com.tellavio.socialfake.tikjoke.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.dialogs.LanguageListDialog

class LanguageRecyclerAdapter(
    private val languageDataList: List<LanguageListDialog.LanguageData>?,
    private val currentLanguageCode: String?,
    private val onClickListener: View.OnClickListener?
) : RecyclerView.Adapter<LanguageRecyclerAdapter.ContactViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        // Inflated against the parent, so the root's layout_ attributes in the XML apply.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_language_list_item, parent, false)
        view.setOnClickListener(onClickListener)
        return ContactViewHolder(view)
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        // Any exception while binding, such as a position outside the list, is only printed and
        // leaves the row's views as they were.
        try {
            languageDataList?.let {
                val data = it[position]
                holder.tvLanguage.text = data.language
                // A null currentLanguageCode leaves every button unchecked; the state is set on
                // each bind, so a recycled row never keeps an old tick.
                holder.rbCurrentLanguage.isChecked = currentLanguageCode?.let {
                    data.code == currentLanguageCode
                } ?: false
                holder.itemView.tag = data
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return languageDataList?.size ?: 0
    }

    inner class ContactViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvLanguageName: TextView = itemView.findViewById(R.id.tvLanguageName)
        var tvLanguage: TextView = itemView.findViewById(R.id.tvLanguage)
        var rbCurrentLanguage: RadioButton = itemView.findViewById(R.id.rbCurrentLanguage)
    }
}
