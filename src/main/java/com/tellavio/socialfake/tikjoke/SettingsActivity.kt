/*
 * Shows and edits the app's settings by reading stored values from SettingsManager into the views
 * and writing each change straight back through it. Switch changes arrive in onCheckedChanged, and
 * taps on title rows arrive in onClick, which either toggles the matching switch or opens a dialog
 * for a number, a speed choice or a language. The two online-count dialogs check their value
 * against the other stored count before saving, so the starting count never ends up above the
 * maximum. A language choice comes back through onLanguageSelected, which recreates the activity
 * so that onCreate and updateUI run again with the new locale.
 */
package com.tellavio.socialfake.tikjoke

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.dialogs.CustomAlertDialogBuilder
import com.tellavio.socialfake.tikjoke.dialogs.LanguageListDialog
import com.tellavio.socialfake.tikjoke.managers.SettingsManager
import com.tellavio.socialfake.tikjoke.utils.LocaleHelper
import com.tellavio.socialfake.tikjoke.utils.Logger
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat

/**
 * The activity is its own click, checked-change and language listener, so each callback uses the
 * view id to tell which row or switch fired.
 */
class SettingsActivity : AdActivity(), CompoundButton.OnCheckedChangeListener, View.OnClickListener,
    LanguageListDialog.LanguageSelectionListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        try {
            changeStatusBarColor(R.color.white)
            changeNavigationBarColor(R.color.white)
            updateSystemUIForDark(false, true, true)
        } catch (e: Exception) {
            // System bar styling is optional; ignore failures
        }
        // initUI only wires the title rows; updateUI then fills in the current values and attaches
        // the switch listeners.
        initUI()
        updateUI()
    }

    private fun initUI() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.settings)
        findViewById<TextView>(R.id.tvLanguageSelectTitle).setOnClickListener(this)
        findViewById<TextView>(R.id.tvInboxNotification).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPrivateMessageNotification).setOnClickListener(this)
        findViewById<TextView>(R.id.tvProfileDynamicFollowersTitle).setOnClickListener(this)
        findViewById<TextView>(R.id.tvProfileDynamicLikesTitle).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLiveStartingOnlineTitle).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLiveMaximumOnlineTitle).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLiveCommentSpeedTitle).setOnClickListener(this)
    }

    /**
     * Reads every displayed value from SettingsManager; the two counts go through
     * formatNumberAsReadableFormat, and the comment speed is an index into the
     * comment_speed_entries array.
     */
    private fun updateUI() {
        findViewById<TextView>(R.id.tvLanguageSelect).text = LocaleHelper.getLanguageString(applicationContext)
        findViewById<SwitchCompat>(R.id.swInboxNotification).isChecked = SettingsManager.isInboxNotificationEnabled()
        findViewById<SwitchCompat>(R.id.swPrivateMessageNotification).isChecked = SettingsManager.isMessageNotificationEnabled()
        findViewById<SwitchCompat>(R.id.swProfileDynamicFollowers).isChecked = SettingsManager.isDynamicFollowersEnabled()
        findViewById<SwitchCompat>(R.id.swProfileDynamicLikes).isChecked = SettingsManager.isDynamicLikesEnabled()
        findViewById<TextView>(R.id.tvLiveStartingOnline).text =
            formatNumberAsReadableFormat(SettingsManager.getStartingLiveOnlineUsers())
        findViewById<TextView>(R.id.tvLiveMaximumOnline).text =
            formatNumberAsReadableFormat(SettingsManager.getMaxLiveOnlineUsers())
        val commentSpeedEntries = resources.getStringArray(R.array.comment_speed_entries)
        val liveCommentSpeed = SettingsManager.getLiveCommentSpeed()
        // A stored index outside the array leaves the label as the layout set it. For example,
        // index 5 with four entries shows no entry text rather than throwing.
        if (liveCommentSpeed < commentSpeedEntries.count() && liveCommentSpeed >= 0) {
            findViewById<TextView>(R.id.tvLiveCommentSpeed).text =
                commentSpeedEntries[liveCommentSpeed]
        }

        // The listeners are attached only after isChecked has been set, so loading the stored
        // state does not fire onCheckedChanged and save the same values back.
        findViewById<SwitchCompat>(R.id.swInboxNotification).setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.swPrivateMessageNotification).setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.swProfileDynamicFollowers).setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.swProfileDynamicLikes).setOnCheckedChangeListener(this)
    }

    /**
     * A null view or an unknown id matches no branch, so nothing is saved.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.swInboxNotification -> {
                SettingsManager.saveIsInboxNotificationEnabled(isChecked)
            }
            R.id.swPrivateMessageNotification -> SettingsManager.saveIsMessageNotificationEnabled(isChecked)
            R.id.swProfileDynamicFollowers -> SettingsManager.saveIsDynamicFollowersEnabled(isChecked)
            R.id.swProfileDynamicLikes -> SettingsManager.saveIsDynamicLikesEnabled(isChecked)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvLanguageSelectTitle -> {
                // The dialog reports the chosen language back through this activity's
                // onLanguageSelected.
                val dialog = LanguageListDialog.newInstance(606, this)
                dialog.show(supportFragmentManager, LanguageListDialog::class.java.simpleName)
            }
            // Clicking a row title clicks its switch, which flips it and fires onCheckedChanged,
            // so the whole row toggles and saves the setting.
            R.id.tvInboxNotification -> findViewById<SwitchCompat>(R.id.swInboxNotification).performClick()
            R.id.tvPrivateMessageNotification -> findViewById<SwitchCompat>(R.id.swPrivateMessageNotification).performClick()
            R.id.tvProfileDynamicFollowersTitle -> findViewById<SwitchCompat>(R.id.swProfileDynamicFollowers).performClick()
            R.id.tvProfileDynamicLikesTitle -> findViewById<SwitchCompat>(R.id.swProfileDynamicLikes).performClick()
            R.id.tvLiveStartingOnlineTitle -> {
                val alertDialog = CustomAlertDialogBuilder(this)
                alertDialog.setTitle(getString(R.string.starting_online))
                val input = EditText(this)
                input.inputType = InputType.TYPE_CLASS_NUMBER
                input.setRawInputType(Configuration.KEYBOARD_12KEY)
                alertDialog.setView(input)
                // The seven-digit cap limits the entry to at most 9,999,999, which always fits in
                // a Long. The filter is set before the current value is appended, so the prefilled
                // text also passes through it.
                input.filters = arrayOf<InputFilter>(LengthFilter(7))
                input.append(SettingsManager.getStartingLiveOnlineUsers().toString())

                alertDialog.setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _: Int ->
                    val startingValue = if (!TextUtils.isEmpty(input.text)) {
                        input.text.toString().toLong()
                    } else {
                        0L
                    }
                    // The starting count may not exceed the stored maximum. For example, with a
                    // maximum of 1000, entering 1500 shows the error toast and saves nothing. The
                    // dialog is dismissed in both cases.
                    if (startingValue <= SettingsManager.getMaxLiveOnlineUsers()) {
                        findViewById<TextView>(R.id.tvLiveStartingOnline).text =
                            formatNumberAsReadableFormat(startingValue)
                        SettingsManager.saveStartingLiveOnlineUsers(startingValue)
                    } else {
                        Logger.displayToast(applicationContext, getString(R.string.start_online_error))
                    }
                    dialog.dismiss()
                }
                alertDialog.setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                alertDialog.show()
            }
            // This branch mirrors the starting-count dialog but checks the value in the other
            // direction against the stored starting count.
            R.id.tvLiveMaximumOnlineTitle -> {
                val alertDialog = CustomAlertDialogBuilder(this)
                alertDialog.setTitle(getString(R.string.maximum_online))
                val input = EditText(this)
                input.inputType = InputType.TYPE_CLASS_NUMBER
                input.setRawInputType(Configuration.KEYBOARD_12KEY)
                alertDialog.setView(input)
                input.filters = arrayOf<InputFilter>(LengthFilter(7))
                input.append(SettingsManager.getMaxLiveOnlineUsers().toString())

                alertDialog.setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _: Int ->
                    val maximumValue = if (!TextUtils.isEmpty(input.text)) {
                        input.text.toString().toLong()
                    } else {
                        1L
                    }
                    // Zero is raised to 1, so a saved maximum is never below 1.
                    val newValue = if (maximumValue != 0L) maximumValue else 1L
                    // The maximum must be at least the starting count. For example, with a
                    // starting count of 500, entering 0 becomes 1, and since 1 < 500 the error
                    // toast is shown and nothing is saved.
                    if (newValue >= SettingsManager.getStartingLiveOnlineUsers()) {
                        findViewById<TextView>(R.id.tvLiveMaximumOnline).text =
                            formatNumberAsReadableFormat(newValue)
                        SettingsManager.saveMaxLiveOnlineUsers(newValue)
                    } else {
                        Logger.displayToast(applicationContext, getString(R.string.max_online_error))
                    }
                    dialog.dismiss()
                }
                alertDialog.setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                alertDialog.show()
            }
            R.id.tvLiveCommentSpeedTitle -> {
                val alertDialog = CustomAlertDialogBuilder(this)
                alertDialog.setTitle(getString(R.string.comment_speed))
                val commentSpeedEntries = resources.getStringArray(R.array.comment_speed_entries)
                // The saved value is the entry's position i in comment_speed_entries, which is the
                // same index updateUI later uses to look the label up.
                alertDialog.setItems(commentSpeedEntries) { _: DialogInterface, i: Int ->
                    findViewById<TextView>(R.id.tvLiveCommentSpeed).text = commentSpeedEntries[i]
                    SettingsManager.saveLiveCommentSpeed(i)
                }

                alertDialog.show()
            }
        }
    }

    /** The chosen language is stored and the screen is recreated to show it. */
    override fun onLanguageSelected(language: LanguageListDialog.LanguageData) {
        // After recreate, onCreate runs again and updateUI shows the new language name along with
        // the other values.
        LocaleHelper.setLanguageCode(applicationContext, language.code)
        recreate()
    }
}
