/*
 * Shows a privacy screen where the back icon closes it, two text entries open the policy and terms
 * URLs from PlayPolicy.playDialogOptions in a browser, and a revoke entry asks for confirmation
 * before calling PlayPolicy.revoke. Only a confirmed revoke sets RESULT_OK and finishes, so a
 * caller that started this screen for a result can tell revocation happened. Cancelling the dialog
 * keeps the screen open and sets no result.
 */
package com.tellavio.library.play_policy.ui

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.tellavio.library.play_policy.PlayPolicy
import com.tellavio.library.play_policy.PlayPolicyUtils
import com.tellavio.library.play_policy.R

class PlayPrivacyActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_policy_activity_privacy)

        initUI()
    }

    private fun initUI() {

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTerms).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRevokeGDPR).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {

            R.id.ivBack -> onBackPressed()

            R.id.tvPrivacyPolicy -> {
                PlayPolicyUtils.openUrlInBrowser(this, PlayPolicy.playDialogOptions.policyURL)
            }

            R.id.tvTerms -> {
                PlayPolicyUtils.openUrlInBrowser(this, PlayPolicy.playDialogOptions.termsURL)
            }

            R.id.tvRevokeGDPR -> {

                showRevokeGDPRDialog()
            }
        }
    }

    private fun showRevokeGDPRDialog() {

        // TextUtils.isEmpty is true for both null and "", so either falls back to the bundled
        // pp_without_gdpr_consent text.
        val gdprRevokeMSG = if (!TextUtils.isEmpty(PlayPolicy.playDialogOptions.gdprRevokeAlert)) PlayPolicy.playDialogOptions.gdprRevokeAlert else getString(R.string.pp_without_gdpr_consent)

        AlertDialog.Builder(this)
            .setTitle(R.string.pp_revoke_gdpr_consent)
            .setMessage(gdprRevokeMSG)
            .setPositiveButton(R.string.pp_revoke) { dialog, which ->

                PlayPolicy.revoke()
                // Revocation runs before the result is set and the activity finishes, so a caller
                // seeing RESULT_OK sees consent already revoked.
                setResult(Activity.RESULT_OK)
                finish()
            }
            .setNegativeButton(R.string.pp_cancel) { dialog, which -> }.show()
    }
}
