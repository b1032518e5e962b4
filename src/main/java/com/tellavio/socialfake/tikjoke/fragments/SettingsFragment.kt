/*
 * Inflates the preference hierarchy from the layout_settings XML, with rootKey choosing which
 * nested screen, if any, becomes the root.
 */
package com.tellavio.socialfake.tikjoke.fragments

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.tellavio.socialfake.tikjoke.R

class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.layout_settings, rootKey)
    }
}
