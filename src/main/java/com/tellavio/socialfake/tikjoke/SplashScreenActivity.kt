/*
 * Runs the launch screen. It hides the system UI, then shows the terms dialog and then the GDPR
 * consent dialog, each only until it has been accepted once. After that it waits briefly, loads
 * users from the database and picks the next screen. showDialogOrContinue is the hub that dialog
 * accepts and several license-check outcomes return to, so it re-reads the two flags on each pass.
 * A Play licensing check reports through callback classes, via mHandler, into dialogs or back into
 * that flow; cancel buttons finish the activity.
 */
package com.tellavio.socialfake.tikjoke

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.lifecycle.Observer

import com.google.android.vending.licensing.LicenseChecker
import com.google.android.vending.licensing.LicenseCheckerCallback
import com.google.android.vending.licensing.Policy
import com.tellavio.socialfake.tikjoke.dialogs.BaseDialogFragment
import com.tellavio.socialfake.tikjoke.dialogs.GenericDialogFragment
import com.tellavio.socialfake.tikjoke.dialogs.NewTextDialog
import com.tellavio.socialfake.tikjoke.managers.PermissionManager
import com.tellavio.socialfake.tikjoke.managers.PreferenceManager
import com.tellavio.socialfake.tikjoke.managers.TutorialManager
import com.tellavio.socialfake.tikjoke.managers.UserManager
import com.tellavio.socialfake.tikjoke.room.db.DBHelper
import com.tellavio.socialfake.tikjoke.room.entities.UserEntity
import com.tellavio.socialfake.tikjoke.utils.ActivityUtils
import com.tellavio.socialfake.tikjoke.utils.AppUtils
import com.tellavio.socialfake.tikjoke.utils.Utility

class SplashScreenActivity : BaseActivity(), NewTextDialog.TextDialogListener,
    GenericDialogFragment.OnDialogClickedListener {

    /**
     * In-memory copies of the persisted "shown" flags, loaded by checkShownAlerts and set to true
     * when the matching dialog is accepted.
     */
    private var isTermsAndConditionShown: Boolean = false
    private var isGDPRConsentShown: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are added before super.onCreate, and a failure is only logged so the splash
        // still launches.
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        // Hide the system UI and the action bar.
        try {
            hideSystemUI()
            supportActionBar?.hide()
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        // Must run before showDialogOrContinue, which decides which dialog to show from the fields
        // filled here.
        checkShownAlerts()
        PreferenceManager.getInstance().isLicenseVerifiedInSP()
        PreferenceManager.getInstance().getLastLicenseCheck()
        showDialogOrContinue()
    }


    private fun checkShownAlerts() {
        isTermsAndConditionShown =
            PreferenceManager.getInstance().hasShownAlert("TermsAndCondition")
        isGDPRConsentShown =
            PreferenceManager.getInstance().hasShownAlert("GDPRConsent")

    }

    /**
     * Order is fixed: terms, then GDPR, then continue. For example, with terms accepted earlier
     * but GDPR not, this shows the GDPR dialog.
     */
    private fun showDialogOrContinue() {

        if (!isTermsAndConditionShown) {
            showTermsDialog()
        } else if (!isGDPRConsentShown) {
            showGDPRDialog()
        } else {
            continueNext()
        }
    }

    private fun showTermsDialog() {
        // Passes this activity as listener, so the choice arrives in onButtonPressed with
        // DIALOG_TERMS; the null neutral label means there are only agree and cancel buttons.
        showTextDialog(
            DIALOG_TERMS,
            getString(R.string.terms_and_conditions),
            getString(R.string.intro_desc2),
            getString(R.string.i_agree),
            getString(R.string.cancel),
            null,
            null,
            this
        )
    }

    private fun showGDPRDialog() {
        // The third label becomes the neutral button, handled in onButtonPressed by opening the
        // pro package's store page.
        showTextDialog(
            DIALOG_GDPR,
            getString(R.string.gdpr_consent_title),
            getString(R.string.gdpr_consent),
            getString(R.string.i_agree),
            getString(R.string.cancel),
            getString(R.string.pro_upgrade),
            null,
            this
        )
    }


    /**
     * Ids reported back through onButtonPressed. DIALOG_TERMS shares the value 1 with
     * LICENCE_FAILURE without clashing, because generic dialogs report through
     * onDialogButtonClicked instead.
     */
    private val DIALOG_TERMS = 1
    private val DIALOG_GDPR = 2

    /**
     * Result codes of the license check; FAILURE, RETRY and NO_INTERNET also serve as alert ids
     * for the generic dialog. LICENCE_OTHER is the background outcome that neither revokes nor
     * blocks.
     */
    private var LICENCE_SUCCESS = 0
    private val LICENCE_FAILURE = 1
    private val LICENCE_RETRY = 2
    private val LICENCE_ERROR = 3
    private val NO_INTERNET = 4
    private val LICENCE_OTHER = 100


    /**
     * Delay is 1500 ms once the intro is complete, otherwise SPLASH_SCREEN_DELAY (2000 ms). The
     * handler uses the main looper so loadUser, which observes LiveData, runs on the UI thread.
     */
    private fun continueNext() {

        if (PreferenceManager.getInstance().isIntroComplete(applicationContext)) {
            handler = Handler(Looper.getMainLooper())
            if (handler != null) {
                handler!!.postDelayed(runnable, 1500)
            }
        } else {
            handler = Handler(Looper.getMainLooper())
            if (handler != null) {
                handler!!.postDelayed(runnable, SPLASH_SCREEN_DELAY.toLong())
            }
        }
    }

    private val SPLASH_SCREEN_DELAY = 2000

    private val runnable = Runnable {
        loadUser()
    }

    /**
     * Observes with the activity as lifecycle owner. A null or empty list calls proceed(false) and
     * leaves the observer registered. With exactly one user it becomes the current user; with
     * several the list is stored and none is chosen here. The observer is removed after the first
     * non-empty list, so later database changes do not navigate again.
     */
    private fun loadUser() {
        val users = DBHelper.User.getUsersLive(applicationContext, true)
        users.observe(this, object : Observer<List<UserEntity>?> {
            override fun onChanged(userList: List<UserEntity>?) {
                if (userList == null || userList.isEmpty()) {
                    proceed(false)
                } else {
                    if (userList.size == 1) {
                        UserManager.getInstance().setCurrentUser(applicationContext, userList[0])
                    } else {
                        UserManager.getInstance().users = userList
                    }

                    users.removeObserver(this)
                    proceed(true)
                }
            }
        })
    }

    private var handler: Handler? = null


    /**
     * The intro flag wins over toMain. Without the intro, false clears the move-files preference
     * and opens profile creation.
     */
    private fun proceed(toMain: Boolean) {
        if (TutorialManager.showIntro) {
            ActivityUtils.launchIntroActivity(this)
        } else if (toMain) {
            proceedToMainActivity()
        } else {
            PreferenceManager.getInstance().setMoveFiles(false)
            proceedToCreateUserActivity()
        }

    }

    private fun proceedToMainActivity() {

        launchMainActivity()
    }

    private fun launchMainActivity() {
        // The splash finishes before Main starts, so Back from Main does not return here.
        finish()
        startActivity(Intent(this, MainActivity::class.java))
    }

    private fun proceedToCreateUserActivity() {
        ActivityUtils.launchCreateProfileUserActivity(this, null)
    }

    /**
     * Marks the intro complete and opens Main, but unlike launchMainActivity it leaves this
     * activity running.
     */
    private fun initiateIntro() {
        PermissionManager.getInstance().isReadExternalStorageAllowed(applicationContext)
        PreferenceManager.getInstance().setIntroComplete(applicationContext, true)
        startActivity(Intent(this, MainActivity::class.java))
    }


    /**
     * Online, it shows the progress bar and runs the check with the foreground callback. Offline,
     * it goes straight to the NO_INTERNET dialog.
     */
    private fun doCheck() {

        if (Utility.isNetworkConnected(applicationContext)) {
            setProgressBarVisible(true)
            if (mChecker != null) {
                mChecker!!.checkAccess(mLicenseCheckerCallback)
            }
        } else {
            afterLicenceCheck(NO_INTERNET)
        }

    }

    /**
     * Runs silently with the background callback only when both it and the checker exist and there
     * is a network. In every other case the normal flow continues without a check.
     */
    private fun doCheckInBG() {
        if(mChecker!=null && mLicenseCheckerCallbackInBG!=null) {
            if (Utility.isNetworkConnected(applicationContext)) {
                if (mChecker != null) {
                    mChecker!!.checkAccess(mLicenseCheckerCallbackInBG)
                }
            } else {
                showDialogOrContinue()
            }
        }else{
            showDialogOrContinue()
        }
    }

    /**
     * Work is posted to mHandler, so the preference writes and the next step run on that handler's
     * thread. Only LICENCE_FAILURE clears the verified flag; any other outcome keeps it. Every
     * outcome records the check time and resumes the flow. If mHandler is null, nothing happens.
     */
    private fun continueAfterLicenseCheckInBG(type:Int) {
        if (mHandler != null) {
            mHandler!!.post(Runnable {

                if(type==LICENCE_FAILURE) {
                    PreferenceManager.getInstance().licenseVerifiedInSP(false)
                }

                PreferenceManager.getInstance().setLastLicenseCheck(
                    System.currentTimeMillis())

                showDialogOrContinue()

            })
        }

    }

    /**
     * Hides the progress bar and hands the code to afterLicenceCheck on mHandler's thread; nothing
     * happens when mHandler is null.
     */
    private fun licenceCheckResult(type: Int) {
        if (mHandler != null) {
            mHandler!!.post(Runnable {
                setProgressBarVisible(false)
                afterLicenceCheck(type)
            })
        }
    }

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
     */
    private val MAX_TIME_BETWEEN_LICENSE_CHECKS = 1000L * 60 * 60 * 24

    private var mChecker: LicenseChecker? = null
    private var mHandler: Handler? = null
    private var mLicenseCheckerCallback: LicenseCheckerCallback? = null
    private var mLicenseCheckerCallbackInBG : LicenseCheckerCallback? = null

    private val BASE64_PUBLIC_KEY =
        "BASE64_PUBLIC_KEY_PLACEHOLDER"

    private val SALT =
        byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)


    /**
     * Foreground callback: each outcome becomes a result code unless the activity is finishing.
     * RETRY is kept apart from other denials so the user gets a retry dialog rather than a
     * purchase prompt.
     */
    private inner class MyLicenseCheckerCallback : LicenseCheckerCallback {
        override fun allow(policyReason: Int) {
            if (isFinishing) {
                return
            }
            licenceCheckResult(LICENCE_SUCCESS)
        }

        override fun dontAllow(policyReason: Int) {
            if (isFinishing) {
                return
            }
            if (policyReason == Policy.RETRY) {
                licenceCheckResult(LICENCE_RETRY)
            } else {
                licenceCheckResult(LICENCE_FAILURE)
            }
        }

        override fun applicationError(errorCode: Int) {
            if (isFinishing) {
                return
            }
            licenceCheckResult(LICENCE_ERROR)
        }
    }

    /**
     * Background callback: only a denial other than RETRY maps to LICENCE_FAILURE. Allow, RETRY
     * and application errors all map to LICENCE_OTHER, so the user continues without interruption.
     */
    private inner class MyLicenseCheckerCallbackInBG : LicenseCheckerCallback {
        override fun allow(policyReason: Int) {
            if (isFinishing) {
                return
            }

            continueAfterLicenseCheckInBG(LICENCE_OTHER)
        }

        override fun dontAllow(policyReason: Int) {
            if (isFinishing) {
                return
            }
            if (policyReason == Policy.RETRY) {
                continueAfterLicenseCheckInBG(LICENCE_OTHER)
            } else {
                continueAfterLicenseCheckInBG(LICENCE_FAILURE)
            }
        }

        override fun applicationError(errorCode: Int) {
            if (isFinishing) {
                return
            }
            continueAfterLicenseCheckInBG(LICENCE_OTHER)
        }
    }

    private fun setProgressBarVisible(visible: Boolean) {
        if (visible) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }

    /**
     * SUCCESS stores the verified flag and continues. FAILURE offers purchase or cancel, while
     * RETRY and NO_INTERNET offer retry or cancel. ERROR continues without storing anything; any
     * other code, such as LICENCE_OTHER, does nothing.
     */
    private fun afterLicenceCheck(type: Int) {
        if (type == LICENCE_SUCCESS) {
            PreferenceManager.getInstance().licenseVerifiedInSP(true)
            showDialogOrContinue()
        } else if (type == LICENCE_FAILURE) {
            showDialog(
                LICENCE_FAILURE,
                R.string.licence_invalid,
                arrayOf(getString(R.string.purchase), getString(R.string.cancel)),
                this
            )
        } else if (type == LICENCE_RETRY) {
            showDialog(
                LICENCE_RETRY,
                R.string.licence_verification_failed,
                arrayOf(getString(R.string.retry), getString(R.string.cancel)),
                this
            )
        } else if (type == LICENCE_ERROR) {
            showDialogOrContinue()
        } else if (type == NO_INTERNET) {
            showDialog(
                NO_INTERNET,
                R.string.licence_no_network,
                arrayOf(getString(R.string.retry), getString(R.string.cancel)),
                this
            )
        }


    }

    private fun showDialog(
        alertId: Int, message: Int, actions: Array<String>,
        listener: GenericDialogFragment.OnDialogClickedListener
    ) {
        val alertDialogFragment =
            GenericDialogFragment.newInstance(alertId, message, actions, listener)
        // Not cancelable, so the user must choose a button and onDialogButtonClicked always
        // decides what follows.
        alertDialogFragment.setCancelable(false)
        alertDialogFragment.show(supportFragmentManager, GenericDialogFragment::class.java.simpleName)
    }

    /**
     * Button indexes follow the actions array order, so 0 is purchase or retry and 1 is cancel. On
     * FAILURE, 0 opens this app's store page and leaves the dialog's outcome open; retry reruns
     * doCheck; cancel finishes.
     */
    override fun onDialogButtonClicked(
        alertId: Int,
        button: Int
    ) {
        if (alertId == LICENCE_FAILURE) {
            if (button == 0) {
                AppUtils.openAppInPlayStore(this, packageName)
            } else if (button == 1) {
                finish()
            }
        } else if (alertId == LICENCE_RETRY) {
            if (button == 0) {
                doCheck()
            } else if (button == 1) {
                finish()
            }
        } else if (alertId == NO_INTERNET) {
            if (button == 0) {
                doCheck()
            } else if (button == 1) {
                finish()
            }
        }
    }

    /**
     * Accepting persists the flag and re-enters showDialogOrContinue, which moves to the next
     * step; accepting GDPR also saves the consent time. The neutral button opens the pro package's
     * store page and finishes.
     */
    override fun onButtonPressed(alertId: Int, buttonId: Int) {

        if (alertId == DIALOG_TERMS) {
            when (buttonId) {
                BaseDialogFragment.ALERT_ACTION_YES -> {
                    isTermsAndConditionShown = true
                    PreferenceManager.getInstance()
                        .setShownAlert("TermsAndCondition", true)
                    showDialogOrContinue()

                }

                BaseDialogFragment.ALERT_ACTION_CANCEL -> finish()
            }
        } else if (alertId == DIALOG_GDPR) {
            when (buttonId) {
                BaseDialogFragment.ALERT_ACTION_YES -> {
                    isGDPRConsentShown = true
                    PreferenceManager.getInstance()
                        .setShownAlert("GDPRConsent", true)
                    PreferenceManager.getInstance()
                        .saveConsentTimestamp(System.currentTimeMillis())
                    showDialogOrContinue()

                }

                BaseDialogFragment.ALERT_ACTION_NEUTRAL -> {
                    AppUtils.openAppInPlayStore(this, "com.tellavio.socialfake.tikjoke.pro")
                    finish()
                }

                BaseDialogFragment.ALERT_ACTION_CANCEL -> finish()
            }
        }
    }
}
