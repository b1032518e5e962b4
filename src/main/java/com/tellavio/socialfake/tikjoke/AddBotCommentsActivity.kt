/*
 * Lets the user type a comment, mark it as a live comment or a regular one with rbLiveComment, and
 * save it through PlayComments, clearing the field after each save so several can be entered in a
 * row. The toolbar icon opens the bot comments screen through ActivityUtils. When
 * TutorialManager.showAddBotCommentAlert is true, an explanatory dialog is shown on creation and
 * then reported to TutorialManager as shown.
 */
package com.tellavio.socialfake.tikjoke

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.tellavio.library.play_bot.PlayComments
import com.tellavio.library.play_bot.models.PlayUserComment
import com.tellavio.socialfake.tikjoke.managers.TutorialManager
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.Logger
import com.tellavio.socialfake.tikjoke.utils.setIconAndShow

import kotlinx.android.synthetic.main.activity_add_bot_comments.*

class AddBotCommentsActivity : AdActivity(), View.OnClickListener {
    private var isAdShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showAdsOnResume = true
        setContentView(R.layout.activity_add_bot_comments)

        initUI()

        // Checked on every onCreate, including recreation after a configuration change, so the
        // flag alone decides whether the alert appears again.
        if (TutorialManager.showAddBotCommentAlert) showAlertDialog()
    }

    private fun initUI() {

        tvTitle.text = getString(R.string.add_comment)

        ivToolbarIcon1.setIconAndShow(R.drawable.ic_message_icon)
        ivToolbarIcon1.setOnClickListener(this)

        tvSave.setOnClickListener(this)
    }

    private fun showAlertDialog() {

        val title = getString(R.string.add_bot_comments)
        val message = getString(R.string.alert_add_bot_comments)

        showTextDialog(0, title, message, getString(R.string.ok), null, null, R.drawable.ic_message_icon, null)
        // Marked as shown right after the dialog is requested, not when the user closes it.
        TutorialManager.addBotCommentAlertShown()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ivToolbarIcon1 -> ActivityUtils.launchBotCommentsActivity(this)
            R.id.tvSave -> addComment()
        }
    }

    private fun addComment() {
        // Only zero-length text is rejected; whitespace such as "  " has length 2 and is saved as
        // a comment.
        if (!TextUtils.isEmpty(etComment.text)) {

            val commentText = etComment.text.toString()
            // An unchecked rbLiveComment, whatever else is selected, saves the comment as a
            // regular COMMENT.
            val commentType = if (rbLiveComment.isChecked) PlayUserComment.CommentType.LIVE_COMMENT else PlayUserComment.CommentType.COMMENT

            val comment = PlayUserComment(0L, commentText, commentType)

            PlayComments.addUserCommentToDB(applicationContext, comment)
            etComment.setText("") // After saving the comment set empty so that user can add another comment
        }
        else Logger.displayToast(applicationContext, getString(R.string.add_bot_comment_error)) // Display message if comment EditText is blank
    }

}
