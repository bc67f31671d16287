/*
 * Runs a request for a user auth code behind a login check and, when authorization is still
 * needed, behind a consent dialog. attachActivity must be called first, because getUserAuthInfo
 * does nothing while no activity is attached. Results reach the caller's listener: 1001 with an
 * empty message comes from ensureLoggedIn's first callback and from the dialog's cancel and close
 * paths, and any other result comes from the auth info manager. The suppressDialog flag is shared
 * state: onPortalPaused sets it and getUserAuthInfo clears it.
 */
package com.cytavel.userbundle.business.auth.oyoauth

import android.app.Activity
import android.widget.ImageView
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.user.service.services.account.userinfo.listener.OnUserAuthCodeListener
import com.cytavel.userbundle.business.auth.UserAuthInfoManager
import com.cytavel.userbundle.business.auth.listener.OnGetUserAuthCodeListener
import com.cytavel.userbundle.business.login.ensureLoggedIn

class OyoAuthManager {

    private val userAuthInfoManager: UserAuthInfoManager by lazy { UserAuthInfoManager() }
    /**
     * Holds a single dialog, which each showAuthDialog call replaces with a newly built one.
     */
    private var alertDialog: HMUIAlertDialog? = null
    private var currentActivity: Activity? = null
    /**
     * While true, a newly built dialog is not shown, so the listener gets no result until a later
     * request.
     */
    private var suppressDialog = false

    private fun showDialog() {
        // Any exception from show is swallowed, so a failed show reports nothing to the listener.
        try {
            alertDialog?.show()
        } catch (e: Exception) {
        }
    }

    private fun dismissDialog() {
        try {
            alertDialog?.dismiss()
        } catch (e: Exception) {
        }
    }

    private fun showAuthDialog(
        activity: Activity,
        secretId: String,
        accessLevel: String,
        listener: OnUserAuthCodeListener
    ) {
        // A finishing or destroyed activity cannot host the dialog, so the method returns without
        // calling the listener.
        if (activity.isDestroyed || activity.isFinishing) return

        // Stops a second dialog from stacking on a visible one, and the listener for this call
        // gets no result.
        if (alertDialog?.isShowing == true) return

        alertDialog = HMUIDialogHelper.Builder05(activity).run {
            setMessage(activity.getString(R.string.user_str_hello_auth))
            setTitle(activity.getString(R.string.user_str_hello_auth_dialog_content))
            setButtons("", activity.getString(R.string.user_str_hello_auth_protocol)) { _ ->
                WebStarter.with(activity)
                    .setUrl("https://m.example/ebike-h5/latest/article.html?guid=fb7dab3ac92a403baa428756e2404cf5")
                    .start()
            }
            setCancelable(true)
            setButton(
                IDialogContentProvider.ButtonParams().apply {
                    setText(activity.getString(R.string.user_str_hello_auth_allow))
                    setType(0)
                    setOnClickListener { v ->
                        if (activity.isDestroyed || activity.isFinishing) return@setOnClickListener
                        // Allow dismisses the dialog first and then requests the code, so the
                        // listener gets the manager's result.
                        HMUIDialogHelper.dismiss3(v)
                        userAuthInfoManager.requestAuthCode(
                            secretId, accessLevel, listener
                        )
                    }
                })
            build()
        }

        alertDialog?.run {

            // Because the dialog is cancelable, back or an outside touch reports 1001 here.
            setOnCancelListener { listener.onResult(1001, "") }

            // If no view carries this tag, the close icon gets no handler.
            findViewByTag<ImageView>("tag_button_close")?.setOnClickListener { v ->
                if (activity.isDestroyed || activity.isFinishing) return@setOnClickListener
                HMUIDialogHelper.dismiss3(v)
                listener.onResult(1001, "")
            }

            // On the portal with last_tab_type 17, the dialog shows, but with any other tab it is
            // built and never shown. On any other activity, it shows unless suppressed.
            if (!isShowing && !suppressDialog) {
                val targetActivityCanonicalName = activity.javaClass.canonicalName
                // On the portal page the dialog only shows while the last tab type is 17
                if (targetActivityCanonicalName != "com.cytavel.atlas.business.portal.PortalActivity"
                    || SPHandle.getInstance(activity, "sp_tab_config").getInt("last_tab_type") == 17
                ) {
                    showDialog()
                }
            }

        }

    }

    fun onPortalPaused() {
        // Does nothing if no activity has been attached.
        val targetActivityCanonicalName = currentActivity?.javaClass?.canonicalName ?: return
        if (targetActivityCanonicalName == "com.cytavel.atlas.business.portal.PortalActivity") {
            // The flag stays set until the next getUserAuthInfo call, so a dialog built during
            // that time stays hidden.
            suppressDialog = true
            if (alertDialog?.isShowing == true) {
                dismissDialog()
            }

        }

    }

    fun attachActivity(activity: Activity) {
        userAuthInfoManager.attachActivity(activity)
        currentActivity = activity
    }

    fun getUserAuthInfo(
        secretId: String,
        accessLevel: String,
        listener: OnUserAuthCodeListener
    ) {
        // Every new request allows the dialog to show again.
        suppressDialog = false
        val topActivity = currentActivity
        if (topActivity != null) {
            topActivity.ensureLoggedIn({ listener.onResult(1001, "") }, {
                userAuthInfoManager.getUserAuthCode(
                    secretId,
                    accessLevel,
                    object : OnGetUserAuthCodeListener {
                        override fun onNeedAuth() {
                            // Uses the activity captured when the request started, not the one
                            // attached when this callback runs.
                            showAuthDialog(topActivity, secretId, accessLevel, listener)
                        }

                        override fun onResult(code: Int, msg: String) {
                            listener.onResult(code, msg)
                        }
                    }
                )
            })
        }
    }

}
