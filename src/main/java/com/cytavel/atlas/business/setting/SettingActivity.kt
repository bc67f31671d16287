/*
 * Runs the settings screen: each row opens a web page or the logout dialog, and every tap is also
 * reported through a SettingUbt instance. onCreate wires the listeners and sends the page-view
 * event, and onDestroy sends the matching page-out event, so the two bracket the activity's life.
 * Web pages go through openH5Page, which hands the URL to the BiFrost service. Logout asks for
 * confirmation first, then starts a LogoutCommandImpl and closes the screen with RESULT_OK.
 */
package com.cytavel.atlas.business.setting

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cytavel.atlas.business.setting.ubt.SettingUbt
import com.cytavel.atlas.environment.AppH5Helper
import com.cytavel.bifrost.services.BiFrostServiceManager
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommand
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommandImpl
import com.cytavel.majia.R
import com.cytavel.bundlelibrary.business.view.TopBar as HMUITopBar
import com.cytavel.vehicleplatform.view.dialog.handle.DialogHandle
import com.cytavel.vehicleplatform.view.dialog.handle.Listeners
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.ButtonListData
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.DialogText
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.ErrorDialogData
import com.cytavel.vehicleplatform.view.dialog.handle.factory.ErrorDialogFactory

class SettingActivity : BaseActivity() {

    /**
     * Created on first use, which is the page-view call in onCreate; every handler shares this one
     * instance, so page-view, clicks and page-out all go to the same tracker.
     */
    val ubt by lazy { SettingUbt() }

    override fun isTintStatusBar() = true

    override fun getContentView() = R.layout.app_activity_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initListeners looks up views by id, so it has to run after super.onCreate; a view id
        // missing from the layout would make the call on it throw.
        initListeners()
        trackPageView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the page-view sent from onCreate.
        ubt.pageOut()
    }

    private fun onBackClick(activity: SettingActivity) {
        activity.finish()
    }

    private fun onProtocolClick(activity: SettingActivity, view: View) {
        activity.openH5Page(activity, agreementUrl)
        activity.ubt.clickAgreement()
    }

    private fun onFaqClick(activity: SettingActivity, view: View) {
        activity.openH5Page(activity, faqUrl)
        activity.ubt.ubtClickProblem()
    }

    private fun trackPageView() {
        ubt.pageView()
    }

    private fun onCancelAccountClick(activity: SettingActivity, view: View) {
        val h5Url: String = AppH5Helper.getH5PageUrl("v2/cancel-driver")
        // replace swaps every occurrence of the "ebike-h5/" base for the "AppHitchDriverApplyH5/"
        // base, e.g. a URL ending in ebike-h5/v2/cancel-driver ends in
        // AppHitchDriverApplyH5/v2/cancel-driver. If the helper's URL lacks the first base, it
        // passes through unchanged.
        val targetUrl: String =
            h5Url.replace("https://m.app.example/ebike-h5/", "https://m.app.example/AppHitchDriverApplyH5/")
        openH5Page(activity, targetUrl)
        activity.ubt.clickDriverLogout()
    }

    private fun initListeners() {
        val activity = this
        findViewById<HMUITopBar>(R.id.settingTopBar).apply {
            setOnLeftClickListener {
                onBackClick(activity)
            }
        }

        findViewById<TextView>(R.id.protocol).setOnClickListener {
            onProtocolClick(activity, it)
        }

        findViewById<TextView>(R.id.authenticFAQ).setOnClickListener {
            onFaqClick(activity, it)
        }

        findViewById<TextView>(R.id.cancelAccount).setOnClickListener {
            onCancelAccountClick(activity, it)
        }

        findViewById<TextView>(R.id.serviceTel).setOnClickListener {
            onServiceTelClick(activity, it)
        }

        findViewById<TextView>(R.id.logout).setOnClickListener {
            onLogoutClick(activity, it)
        }
    }

    private fun openH5Page(context: Context, url: String) {
        // When getBiFrostService returns null, the call is skipped and the tap opens nothing,
        // without error.
        BiFrostServiceManager.getBiFrostService()?.startHelloH5Url(context, url)
    }

    private fun onServiceTelClick(activity: SettingActivity, view: View) {
        activity.openH5Page(activity, customerServiceUrl)
        activity.ubt.clickCs()
    }

    private fun onLogoutClick(activity: SettingActivity, view: View) {
        // Tracked before the dialog is shown, so the click counts even when the user then cancels.
        activity.ubt.clickUserLogout()

        val dialogData = ErrorDialogData()
        val dialogText = DialogText()
        dialogText.text = "确认退出登陆"
        dialogData.title = dialogText

        val cancelButton = ButtonListData()
        cancelButton.title = "取消"
        cancelButton.size = 18f
        cancelButton.color = "#ff0088ff"
        cancelButton.isClickAutoClose = true
        cancelButton.gradientColors = arrayOf("#ffffff")
        cancelButton.cornerRadius = 12f
        cancelButton.borderWidth = 0.5f
        cancelButton.borderColor = null

        val confirmButton = ButtonListData()
        confirmButton.title = "确认"
        confirmButton.size = 18f
        confirmButton.color = "#ffffff"
        confirmButton.isClickAutoClose = true
        confirmButton.gradientColors = arrayOf("#ff0088ff", "#ff0088ff")
        confirmButton.cornerRadius = 12f
        confirmButton.borderWidth = 0.5f
        confirmButton.borderColor = null

        // The order here gives each button its index, cancel 0 and confirm 1, which the listener
        // below checks.
        dialogData.buttonList = arrayOf(
            cancelButton,
            confirmButton
        )
        val dialogFactory = ErrorDialogFactory()
        // Because of the `?.` on the result, no dialog appears when getDialogHandle returns null.
        val dialogHandle = DialogHandle(
            dialogData,
            dialogFactory
        )
        // Only the confirm button (index 1) logs out; the dialog closes itself on either button.
        dialogHandle.getDialogHandle(Listeners(onPositiveButtonClick = { _, index, _ ->
            if (index == 1) {
                // Logout is only started here. The command itself sends the logout broadcast.
                LogoutCommandImpl(
                    activity, object : LogoutCommand.Callback {
                        override fun onLogoutFinish() {
                        }

                        override fun onFailed(errCode: Int, msg: String?) {

                        }

                        // Reports not destroyed on every call, including after finish() below has
                        // run.
                        override fun isDestroy(): Boolean {
                            return false
                        }
                    },
                ).execute()
                // Set right after execute returns, without waiting for onLogoutFinish or onFailed,
                // so the caller gets RESULT_OK whatever the command's outcome.
                activity.setResult(RESULT_OK)
                activity.finish()
            }
        }), "201")?.show(supportFragmentManager)
    }
}
