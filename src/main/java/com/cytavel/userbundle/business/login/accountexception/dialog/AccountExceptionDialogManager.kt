/*
 * Runs the account-exception flow after login. It shows the exception fragment and wires its
 * buttons when the fragment starts. The first button opens identity verification, and the second
 * opens a lazily built confirmation dialog. Confirming sends a rebuild-account request on the
 * given coroutine scope with the pending phone and verify code. The result goes to the registered
 * ICreateNewAccountLoginCallback. Loading is shown before the request and hidden afterwards only
 * if the activity still exists.
 */
package com.cytavel.userbundle.business.login.accountexception.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.majia.R
import com.cytavel.networking.http.core.awaitResponse
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.userbundle.business.login.accountexception.identityverification.UserIdentityVerificationActivity
import com.cytavel.userbundle.business.login.datasource.LoginService
import com.cytavel.userbundle.business.login.listener.ICreateNewAccountLoginCallback
import com.cytavel.userbundle.business.login.model.api.RebuildAccountAction
import com.cytavel.userbundle.net.UserNetClient

import kotlinx.coroutines.launch

class AccountExceptionDialogManager(
    private val fragment: AccountExceptionDialogFragment,
    private val activity: BaseActivity,
    private var coroutine: CoroutineSupport,
    private val loginType: Int = 1
) {

    companion object {
        /**
         * Tags that findViewByTag uses to find the exception dialog's two buttons.
         */
        private const val TAG_BUTTON_1 = "tag_button_1"
        private const val TAG_BUTTON_2 = "tag_button_2"
    }

    /**
     * Confirmation dialog for creating a new account. It is built on first use and kept
     * afterwards.
     */
    private var dialog: HMUIAlertDialog? = null

    /**
     * The pending phone and code are overwritten on each showCreateAccountDialog call and read by
     * the confirm listener when it is clicked.
     */
    private var pendingMobile = ""

    private var pendingVerifyCode = ""

    private var callback: ICreateNewAccountLoginCallback? = null

    fun setCallback(listener: ICreateNewAccountLoginCallback) {
        callback = listener

    }

    fun showDialog(phone: String = "", verifyCode: String = "") {

        // The observer is added before the fragment is shown, so it sees ON_START. It then casts
        // the fragment's dialog to HMUIAlertDialog and sets both listeners each time the fragment
        // starts. Each button acts first and then dismisses through its own view.
        fragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_START) {
                    (fragment.dialog as HMUIAlertDialog).apply {
                        (findViewByTag<Button>(TAG_BUTTON_1) as Button).setOnClickListener {
                            navigateToIdentityVerification(phone)
                            dismissDialog(it)
                        }
                        (findViewByTag<Button>(TAG_BUTTON_2) as Button).setOnClickListener {
                            showCreateAccountDialog(phone, verifyCode)
                            dismissDialog(it)
                        }
                    }
                }
            }

        })

        // Skips the show when the fragment is already added, so repeated calls do not add it
        // twice.
        if (!fragment.isAdded) {
            val fragmentManager = activity.supportFragmentManager
            fragment.showDialog(fragmentManager)
        }
    }

    private fun navigateToIdentityVerification(mobile: String = "") {
        // Records an analytics click before navigating.
        UbtUtil.addClickBtn("user_login", "user_login_risklogin", "usr")
        val bundle = Bundle().apply {
            // Identity verification receives type 1, this manager's loginType (default 1) and the
            // phone number, which may be empty.
            putInt(
                "key_identity_verification_type",
                1
            )
            putInt(
                "key_identity_verification_login_type",
                loginType
            )
            putString(
                "key_identity_verification_user_phone",
                mobile
            )
        }
        UserIdentityVerificationActivity.start(activity, bundle)
    }

    /**
     * The activity counts as gone once it is destroyed or finishing; callers then return without
     * any UI work.
     */
    private fun isActivityGone(activity: Activity) = activity.isDestroyed || activity.isFinishing

    /**
     * Dismisses whichever dialog owns the given view.
     */
    private fun dismissDialog(view: View) {
        HMUIDialogHelper.dismiss3(view)
    }

    /**
     * The request starts first and the confirmation dialog is dismissed right after, without
     * waiting for the result.
     */
    private fun onConfirmClick(mobile: String, verifyCode: String, view: View) {
        loginWithNewAccount(mobile, verifyCode)
        dismissDialog(view)
    }

    private fun showCreateAccountDialog(mobile: String = "", verifyCode: String = "") {
        // A finishing or destroyed activity gets no dialog, and the pending values stay unchanged.
        if (isActivityGone(activity)) {
            return
        }
        pendingMobile = mobile
        pendingVerifyCode = verifyCode
        // The dialog is built once and reused. Its confirm listener reads the mobile and
        // verifyCode from the latest call.
        if (dialog == null) {
            val content = activity.getString(
                R.string.user_str_account_exception_create_new_account_tips
            )
            dialog = HMUIDialogHelper.Builder04(activity)
                .setMessage(content)
                .setButton(IDialogContentProvider.ButtonParams().apply {
                    setType(1)
                    setText(
                        activity.getString(
                            R.string.user_str_account_exception_back_text
                        )
                    )
                    // The back button only closes the confirmation dialog.
                    setOnClickListener { view -> dismissDialog(view) }
                })
                .setButton(IDialogContentProvider.ButtonParams().apply {
                    setType(0)
                    setText(
                        activity.getString(
                            R.string.user_str_account_exception_confirm_text
                        )
                    )
                    // The listener reads the fields at click time, so a reused dialog sends the
                    // latest phone and code, not those from the first build.
                    setOnClickListener { view -> onConfirmClick(pendingMobile, pendingVerifyCode, view) }
                })
                .build()
        }
        dialog?.let {
            // An already visible dialog is not shown again.
            if (it.isShowing) return@let
            it.show()
        }
    }

    private fun loginWithNewAccount(mobile: String = "", verifyCode: String = "") {
        // With the activity gone, no loading indicator is shown and no request is sent.
        if (isActivityGone(activity)) {
            return
        }
        // Loading is shown before the coroutine starts; both result branches hide it only if the
        // activity still exists.
        activity.showLoading()
        coroutine.launch {
            val loginService = UserNetClient[LoginService::class.java]
            val request = RebuildAccountAction().apply {
                this.mobile = mobile
                this.verifyCode = verifyCode
                // The client id is read from the activity inside the coroutine when the request is
                // built.
                this.clientId = ClientIdUtils.getClientId(activity)
            }
            val call = loginService.rebuildAccount(request)

            // Suspends the coroutine until the call responds.
            val response = call.awaitResponse()
            if (response.isSuccess) {
                // If the activity is gone by the time the response arrives, it is dropped, and
                // neither hideLoading nor the callback runs.
                if (isActivityGone(activity)) {
                    return@launch
                }
                activity.hideLoading()
                callback?.onCreateAccountSuccess(response.data)
            } else {
                if (isActivityGone(activity)) {
                    return@launch
                }
                activity.hideLoading()
                // A null server message is passed to the callback as an empty string.
                callback?.onCreateAccountFailed(response.code, response.msg ?: "")
            }
        }
    }

}
