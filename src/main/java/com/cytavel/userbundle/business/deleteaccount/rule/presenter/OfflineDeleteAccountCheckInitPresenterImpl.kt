/*
 * Drives the offline account-deletion flow. It fetches a server-configured hint for the screen,
 * shows a slide captcha, and turns the slide result into a delete-account request sent either by
 * mobile or by encrypted uid. Each request method builds a DeleteAccountAction, awaits it in the
 * presenter's coroutine, hides loading and branches on the response code. The outcome is logout
 * plus a success screen, a reopened captcha, identity verification, a waive-welfare retry, an
 * intercept dialog or a failure message. Follow-up calls reuse the same captcha listener and slide
 * value, and one lazily created captcha serves every step.
 */
package com.cytavel.userbundle.business.deleteaccount.rule.presenter

import android.content.Context
import android.text.TextUtils
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommandImpl
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.networking.http.core.callback.ApiObserver
import com.cytavel.userbundle.business.account.identityverify.UserEntityVerifyInterceptor
import com.cytavel.userbundle.business.deleteaccount.check.model.entity.DeleteAccountResult as UserOffDeleteCheckBean
import com.cytavel.userbundle.business.changemobile.model.api.UserConfigsApolloPlusAction
import com.cytavel.userbundle.business.deleteaccount.DeleteAccountService
import com.cytavel.userbundle.business.deleteaccount.OfflineDeleteSwipeCaptcha
import com.cytavel.userbundle.business.deleteaccount.check.model.api.DeleteAccountAction
import com.cytavel.userbundle.business.deleteaccount.listener.OnOfflineDeleteSwipeCaptchaListener
import com.cytavel.userbundle.business.deleteaccount.model.entity.DeleteAccountCheckData
import com.cytavel.userbundle.business.deleteaccount.success.DeleteAccountSuccessActivity
import com.cytavel.userbundle.business.setinfo.model.SetInfoService
import com.cytavel.userbundle.business.setinfo.model.entity.UserConfigsApolloModel
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.utils.UserUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch

/**
 * The context given here must be a BaseActivity. The captcha and every destroyed-activity check
 * cast it, so any other Context type throws ClassCastException at the first such cast.
 */
class OfflineDeleteAccountCheckInitPresenterImpl(
    context: Context,
    var view: OfflineDeleteAccountCheckInitPresenter.View,

    ) :
    AbstractMustLoginPresenter(context, view),
    OfflineDeleteAccountCheckInitPresenter {

    /**
     * Created on first use and then kept for the presenter's life, so the show, showError and
     * dismissCaptcha calls in all request methods act on the same captcha instance.
     */
    private val captchaLazy = lazy {
        OfflineDeleteSwipeCaptcha(context as BaseActivity)
    }

    private fun getOfflineCaptcha(): OfflineDeleteSwipeCaptcha {
        return captchaLazy.value
    }

    /**
     * Asks the config service for the single key userLogoffHint on an IO thread, handles the
     * result on the main thread, and binds the subscription with the presenter's autoDispose().
     */
    override fun fetchLogoffHint() {
        UserNetClient.getService(SetInfoService::class.java)
            .getUserConfigsApollo(UserConfigsApolloPlusAction(arrayOf("userLogoffHint")))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDispose())
            .subscribe(object : ApiObserver<UserConfigsApolloModel>() {
                // The hint is shown only when data, its configs map and the key's value are all
                // present and the value is a String. Any other shape, such as a number under that
                // key, is dropped without a message.
                override fun onApiSuccess(data: UserConfigsApolloModel?) {
                    super.onApiSuccess(data)
                    // 判断activity是否处于销毁的状态
                    if (UserUtils.isActivityDestroyed(context as BaseActivity)) return
                    if (data != null) {
                        val configs = data.configs
                        if (configs != null) {
                            val hint = configs["userLogoffHint"]
                            if (hint != null && hint is String) {
                                view.showHint(hint)
                            }
                        }
                    }
                }

            })
    }

    /**
     * Opens the captcha for the mobile-based path. A completed slide yields an x value that
     * becomes the captcha field of the delete request. The listener object itself is handed on, so
     * a later 107 response can re-arm the same captcha with it.
     */
    override fun startSwipeCaptcha(mobile: String?, authToken: String?) {
        getOfflineCaptcha().show(
            mobile,
            object : OnOfflineDeleteSwipeCaptchaListener {
                override fun onCaptchaCompleted(x: Int) {
                    // The request is only sent while the activity is alive; a slide finished after
                    // the screen is destroyed is ignored.
                    if (UserUtils.isActivityDestroyed(context as BaseActivity)) return
                    deleteAccountWithCaptcha(mobile, authToken, x, this)
                }

                override fun onCaptchaError(errorCode: Int, errorMessage: String?) {
                    // 判断activity是否处于销毁的状态
                    if (UserUtils.isActivityDestroyed(context as BaseActivity)) return
                    // Error code 2000 is replaced with the local swipe_captcha_request_error text.
                    // Every other code shows the captcha's own message, or an empty string when
                    // that is null.
                    view.showMessage(if (errorCode == 2000) getString(R.string.swipe_captcha_request_error) else errorMessage ?: "")
                }
            }
        )
    }

    /**
     * Works like startSwipeCaptcha but uses the show overload that takes 7. On completion it sends
     * the uid-based request with scenes 4.
     */
    override fun startSwipeCaptchaForUid(mobile: String?, encryptUid: String?, authToken: String?) {
        getOfflineCaptcha().show(
            mobile,
            7,
            object : OnOfflineDeleteSwipeCaptchaListener {
                override fun onCaptchaCompleted(x: Int) {
                    if (UserUtils.isActivityDestroyed(context as BaseActivity)) return
                    deleteAccountByUid(mobile, encryptUid, authToken, 4, x, this)
                }

                override fun onCaptchaError(errorCode: Int, errorMessage: String?) {
                    // 判断activity是否处于销毁的状态
                    if (UserUtils.isActivityDestroyed(context as BaseActivity)) return
                    view.showMessage(if (errorCode == 2000) getString(R.string.swipe_captcha_request_error) else errorMessage ?: "")
                }
            })
    }

    /**
     * Handles the 6005 response of the mobile path. Both authUrl and authToken from the response
     * must be non-empty, or a generic delete-failure message ends the flow. After a successful
     * verification, the new token is used to resend through deleteAccountWithCaptcha with the
     * action's mobile and the original slide value x, so no new captcha is shown.
     */
    private fun verifyLogin(
        authUrl: String?,
        authToken: String?,
        mobile: String?,
        x: Int, action: DeleteAccountAction,
        swipeCaptchaListener: OnOfflineDeleteSwipeCaptchaListener
    ) {
        if (authUrl.isNullOrEmpty() || authToken.isNullOrEmpty()) {
            view.showMessage(getString(R.string.str_delete_account_fail))
            return
        }
        UserEntityVerifyInterceptor.verify(context, authUrl, authToken, mobile, { newToken ->
            deleteAccountWithCaptcha(action.mobile, newToken, x, swipeCaptchaListener)
        }, {
            // 验证帐号信息失败时提示
            view.showMessage(getString(R.string.user_string_account_verify_fail))
        })
    }

    /**
     * Uid counterpart of verifyLogin, with the same non-empty precondition on authUrl and
     * authToken. A successful verification resends through deleteAccountByUid with encryptUid and
     * scenes 4.
     */
    private fun verifyLoginWithUid(
        authUrl: String?,
        authToken: String?,
        mobile: String?,
        x: Int,
        encryptUid: String?,
        scenes: Int, action: DeleteAccountAction,
        swipeCaptchaListener: OnOfflineDeleteSwipeCaptchaListener
    ) {
        if (authUrl.isNullOrEmpty() || authToken.isNullOrEmpty()) {
            view.showMessage(getString(R.string.str_delete_account_fail))
            return
        }
        UserEntityVerifyInterceptor.verify(context, authUrl, authToken, mobile, { newToken ->
            deleteAccountByUid(action.mobile, encryptUid, newToken, 4, x, swipeCaptchaListener)
        }, {
            // 验证帐号信息失败时提示
            view.showMessage(getString(R.string.user_string_account_verify_fail))
        })
    }

    /**
     * Main mobile-based delete request. A response that is neither isSuccess nor isApiFailed only
     * hides loading and shows nothing else.
     */
    override fun deleteAccountWithCaptcha(
        mobile: String?,
        authToken: String?,
        captcha: Int,
        swipeCaptchaListener: OnOfflineDeleteSwipeCaptchaListener
    ) {
        view.showLoading()
        val deleteAccountAction = DeleteAccountAction().also {
            it.mobile = mobile
            it.offLine = true
            it.authToken = authToken
            // The slide position is sent as its decimal text; for example, x = 137 becomes "137".
            it.captcha = "${captcha}"
        }
        // await suspends the coroutine until the service call finishes, so the branches below run
        // only after the server has answered.
        coroutine.launch {
            val response = UserNetClient.getService(DeleteAccountService::class.java)
                .deleteAccount(deleteAccountAction)
                .await()
            // Loading is hidden before any branch and before the destroyed-activity check, so it
            // is turned off even when the screen is already gone.
            view.hideLoading()
            if (response.isSuccess) {
                // On success the captcha is closed first. The local session is then logged out
                // through LogoutCommandImpl before the success screen is started.
                getOfflineCaptcha().dismissCaptcha()
                // 注销成功
                LogoutCommandImpl(context, null).execute()

                DeleteAccountSuccessActivity.start(context)
            } else if (response.isApiFailed) {
                // 判断activity是否处于销毁的状态
                if (UserUtils.isActivityDestroyed(context as BaseActivity)) return@launch

                // 注销失败处理
                when (response.code) {
                    // A 107 keeps the captcha open and shows the error with the same listener. The
                    // next slide comes back through that listener's onCaptchaCompleted and sends a
                    // fresh request with the new x.
                    107 -> {
                        // 图片验证码校验失败
                        getOfflineCaptcha().showError(
                            true, context.getString(R.string.swipe_captcha_check_error), swipeCaptchaListener)
                    }
                    // The captcha is closed before verification because verifyLogin reuses the
                    // captured x instead of asking for another slide.
                    6005 ->{
                        getOfflineCaptcha().dismissCaptcha()
                        // 身份校验未通过
                        verifyLogin(response.data?.authUrl, response.data?.authToken, deleteAccountAction.mobile, captcha, deleteAccountAction, swipeCaptchaListener)
                    }
                    // Both codes close the captcha and ask the user to confirm giving up benefits.
                    // Confirming resends with the same token and slide value plus voluntaryWaiver
                    // = true. Cancel only closes the dialog, and the flow stops there.
                    3003, 3116 ->{
                        getOfflineCaptcha().dismissCaptcha()
                        EasyBikeDialog.Builder(context)
                            .setMessage(getString(R.string.str_delete_account_waive_welfare))
                            .setPositiveButton(R.string.str_delete_account_confirm) {dialog, _ ->
                                dialog.dismiss()
                                deleteAccountWaiveWelfare(mobile, authToken, captcha, swipeCaptchaListener,true)
                            }
                            .setNegativeButton(R.string.cancel) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .create().show()
                    }
                    // For these three codes, the response data is read as the check result and its
                    // interceptList is scanned for the entry whose code equals the response code.
                    // The loop does not stop early, so if several entries match, the last one
                    // wins.
                    311101, 311102, 311103 -> {
                        getOfflineCaptcha().dismissCaptcha()
                        // The as-cast throws ClassCastException if data is non-null but of another
                        // type.
                        val data = response.data as UserOffDeleteCheckBean?
                        val interceptList = data?.interceptList
                        if (response.data != null && interceptList != null) {
                            if (interceptList.isNotEmpty()) {
                                var deleteAccountCheckData: DeleteAccountCheckData? = null
                                for (deleteAccountZhiMaCheckData in interceptList) {
                                    val code = deleteAccountZhiMaCheckData.code
                                    if (code == response.code) {
                                        deleteAccountCheckData = deleteAccountZhiMaCheckData
                                    }
                                }
                                // Only a matched entry with a non-empty msg produces the
                                // one-button intercept dialog and ends handling. Null data, a null
                                // or empty list, no match or an empty msg all fall through to
                                // onFailed. Example: code 311102 with entries 311101 "a" and
                                // 311102 "" matches the second entry, whose msg is empty, so
                                // onFailed runs.
                                if (deleteAccountCheckData != null && !TextUtils.isEmpty(deleteAccountCheckData.msg)) {
                                    // 弹出拦截提示弹框
                                    val twoBtnDialog =
                                        EasyBikeDialog.Builder(context).setMessage(deleteAccountCheckData.msg)
                                            .setPositiveButton(R.string.str_know) { dialogInterface, _ -> dialogInterface.dismiss() }

                                    twoBtnDialog.create()
                                        .show()
                                    // Returning here skips the onFailed call below, so the user
                                    // sees only the intercept text.
                                    return@launch
                                }
                            }
                        }
                        onFailed(response.code, response.msg)
                    }
                    else -> {
                        // Any other API failure goes to the base presenter's onFailed with the
                        // server code and message, and the captcha is closed afterwards.
                        onFailed(response.code, response.msg)
                        getOfflineCaptcha().dismissCaptcha()
                    }
                }
            }
        }
    }

    /**
     * Uid-based delete request whose action also carries encryptUid and scenes. Unlike
     * deleteAccountWithCaptcha, success runs no LogoutCommandImpl and opens the success screen
     * with the encrypted uid. There is also no 107 branch, so a captcha check failure here lands
     * in the else branch and closes the captcha.
     */
    override fun deleteAccountByUid(
        mobile: String?,
        encryptUid: String?,
        formatToken: String?,
        scenes: Int,
        captcha: Int,
        swipeCaptchaListener: OnOfflineDeleteSwipeCaptchaListener
    ) {
        view.showLoading()
        val deleteAccountAction = DeleteAccountAction().also {
            it.mobile = mobile
            it.encryptUid = encryptUid
            it.scenes = scenes
            it.offLine = true
            it.authToken = formatToken
            it.captcha = "${captcha}"
        }

        coroutine.launch {
            val response = UserNetClient.getService(DeleteAccountService::class.java)
                .deleteAccount(deleteAccountAction)
                .await()
            view.hideLoading()
            if (response.isSuccess) {
                getOfflineCaptcha().dismissCaptcha()
                DeleteAccountSuccessActivity.startWithEncryptUid(context, encryptUid)
            } else if (response.isApiFailed) {
                // 判断activity是否处于销毁的状态
                if (UserUtils.isActivityDestroyed(context as BaseActivity)) return@launch
                // 注销失败处理
                when (response.code) {
                    // Confirming resends through deleteAccountWaiveWelfareWithUid, keeping
                    // encryptUid and this call's scenes and adding voluntaryWaiver = true.
                    3003, 3116 -> {
                        getOfflineCaptcha().dismissCaptcha()
                        EasyBikeDialog.Builder(context)
                            .setMessage(getString(R.string.str_delete_account_waive_welfare))
                            .setPositiveButton(R.string.str_delete_account_confirm) { dialog, _ ->
                                dialog.dismiss()
                                deleteAccountWaiveWelfareWithUid(
                                    mobile,
                                    formatToken,
                                    captcha, encryptUid, scenes, swipeCaptchaListener, true
                                )
                            }
                            .setNegativeButton(R.string.cancel) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .create().show()
                    }
                    // Closes the captcha and hands the response's authUrl and authToken to
                    // verifyLoginWithUid, which resends with the same x once identity is verified.
                    6005 ->{
                        getOfflineCaptcha().dismissCaptcha()
                        // 身份校验未通过
                        verifyLoginWithUid(response.data?.authUrl, response.data?.authToken, deleteAccountAction.mobile, captcha, encryptUid, 4, deleteAccountAction, swipeCaptchaListener)
                    }
                    // Same intercept lookup as in deleteAccountWithCaptcha: the last interceptList
                    // entry matching the response code is shown in a dialog if its msg is
                    // non-empty; otherwise onFailed runs.
                    311101, 311102, 311103 -> {
                        getOfflineCaptcha().dismissCaptcha()
                        val data = response.data as UserOffDeleteCheckBean?
                        val interceptList = data?.interceptList
                        if (response.data != null && interceptList != null) {
                            if (interceptList.isNotEmpty()) {
                                var deleteAccountCheckData: DeleteAccountCheckData? = null
                                for (deleteAccountZhiMaCheckData in interceptList) {
                                    val code = deleteAccountZhiMaCheckData.code
                                    if (code == response.code) {
                                        deleteAccountCheckData = deleteAccountZhiMaCheckData
                                    }
                                }
                                if (deleteAccountCheckData != null && !TextUtils.isEmpty(deleteAccountCheckData.msg)) {
                                    // 弹出拦截提示弹框
                                    val twoBtnDialog =
                                        EasyBikeDialog.Builder(context).setMessage(deleteAccountCheckData.msg)
                                            .setPositiveButton(R.string.str_know) { dialogInterface, _ -> dialogInterface.dismiss() }

                                    twoBtnDialog.create()
                                        .show()
                                    return@launch
                                }
                            }
                        }
                        onFailed(response.code, response.msg)
                    }
                    else -> {
                        // Other codes, 107 among them, are reported through onFailed and the
                        // captcha is closed.
                        onFailed(response.code, response.msg)
                        getOfflineCaptcha().dismissCaptcha()
                    }
                }
            }
        }
    }

    /**
     * Resends the mobile-based delete with voluntaryWaiver taken from waiverVouchers; the
     * 3003/3116 confirm button calls it with true. Handling mirrors deleteAccountWithCaptcha,
     * except that 3116 has its own dialog and 3003 has no branch here, so 3003 reaches onFailed.
     */
    fun deleteAccountWaiveWelfare(mobile: String?,
                                  authToken: String?,
                                  captcha: Int,
                                  swipeCaptchaListener: OnOfflineDeleteSwipeCaptchaListener,
                                  waiverVouchers: Boolean?) {
        view.showLoading()
        val deleteAccountAction = DeleteAccountAction().also {
            it.mobile = mobile
            it.offLine = true
            it.authToken = authToken
            it.captcha = "$captcha"
            // voluntaryWaiver is the only field that differs from the action built in
            // deleteAccountWithCaptcha.
            it.voluntaryWaiver = waiverVouchers
        }
        coroutine.launch {
            val response = UserNetClient.getService(DeleteAccountService::class.java)
                .deleteAccount(deleteAccountAction)
                .await()
            view.hideLoading()
            if (response.isSuccess) {
                getOfflineCaptcha().dismissCaptcha()
                // 注销成功
                LogoutCommandImpl(context, null).execute()
                DeleteAccountSuccessActivity.start(context)
            } else if (response.isApiFailed) {
                // 判断activity是否处于销毁的状态
                if (UserUtils.isActivityDestroyed(context as BaseActivity)) return@launch
                // 注销失败处理
                when (response.code) {
                    // A 3116 answer to the waiver request leaves the captcha as it is and shows a
                    // dialog. Its confirm button, labelled with str_delete_account_click_cancel,
                    // resends through deleteAccountWithCaptcha without the waiver flag, using the
                    // same token and slide value.
                    3116 -> {
                        val twoBtnDialog = EasyBikeDialog.Builder(context)
                            .setMessage(getString(R.string.str_delete_account_waive_welfare))
                            .setPositiveButton(R.string.str_delete_account_click_cancel) { dialog, _ ->
                                dialog.dismiss()
                                deleteAccountWithCaptcha(mobile,
                                    authToken,
                                    captcha,
                                    swipeCaptchaListener)
                            }
                            .setNegativeButton(R.string.cancel) { dialog, _ ->
                                dialog.dismiss()
                            }
                        twoBtnDialog.create().show()
                    }
                    // The captcha stays open with the same listener. The next slide runs whatever
                    // request that listener's onCaptchaCompleted makes, not this method.
                    107 -> {
                        // 图片验证码校验失败
                        getOfflineCaptcha().showError(
                            true, context.getString(R.string.swipe_captcha_check_error), swipeCaptchaListener)
                    }
                    // verifyLogin resends through deleteAccountWithCaptcha with the new token, so
                    // a verified retry does not carry voluntaryWaiver.
                    6005 ->{
                        getOfflineCaptcha().dismissCaptcha()
                        // 身份校验未通过
                        verifyLogin(response.data?.authUrl, response.data?.authToken, deleteAccountAction.mobile, captcha, deleteAccountAction, swipeCaptchaListener)
                    }
                    // Same intercept-dialog lookup as the other request methods; onFailed runs
                    // only when no message dialog was shown.
                    311101, 311102, 311103 -> {
                        getOfflineCaptcha().dismissCaptcha()
                        val data = response.data as UserOffDeleteCheckBean?
                        val interceptList = data?.interceptList
                        if (response.data != null && interceptList != null) {
                            if (interceptList.isNotEmpty()) {
                                var deleteAccountCheckData: DeleteAccountCheckData? = null
                                for (deleteAccountZhiMaCheckData in interceptList) {
                                    val code = deleteAccountZhiMaCheckData.code
                                    if (code == response.code) {
                                        deleteAccountCheckData = deleteAccountZhiMaCheckData
                                    }
                                }
                                if (deleteAccountCheckData != null && !TextUtils.isEmpty(deleteAccountCheckData.msg)) {
                                    // 弹出拦截提示弹框
                                    val twoBtnDialog =
                                        EasyBikeDialog.Builder(context).setMessage(deleteAccountCheckData.msg)
                                            .setPositiveButton(R.string.str_know) { dialogInterface, _ -> dialogInterface.dismiss() }

                                    twoBtnDialog.create()
                                        .show()
                                    return@launch
                                }
                            }
                        }
                        onFailed(response.code, response.msg)
                    }
                    else -> {
                        onFailed(response.code, response.msg)
                        getOfflineCaptcha().dismissCaptcha()
                    }
                }
            }
        }
    }

    /**
     * Uid version of deleteAccountWaiveWelfare, called with true from the confirm button in
     * deleteAccountByUid. Its action carries encryptUid and scenes as well as voluntaryWaiver. On
     * success it logs out and opens the success screen with start(context), not with
     * startWithEncryptUid as deleteAccountByUid does.
     */
    fun deleteAccountWaiveWelfareWithUid(mobile: String?,
                                         authToken: String?,
                                         captcha: Int,
                                         encryptUid: String?,
                                         scenes: Int,
                                         swipeCaptchaListener: OnOfflineDeleteSwipeCaptchaListener,
                                         waiverVouchers: Boolean?) {
        view.showLoading()
        val deleteAccountAction = DeleteAccountAction().also {
            it.mobile = mobile
            it.offLine = true
            it.authToken = authToken
            it.captcha = "$captcha"
            it.voluntaryWaiver = waiverVouchers
            it.scenes = scenes
            it.encryptUid = encryptUid
        }
        coroutine.launch {
            val response = UserNetClient.getService(DeleteAccountService::class.java)
                .deleteAccount(deleteAccountAction)
                .await()
            view.hideLoading()
            if (response.isSuccess) {
                getOfflineCaptcha().dismissCaptcha()
                // 注销成功
                LogoutCommandImpl(context, null).execute()
                DeleteAccountSuccessActivity.start(context)
            } else if (response.isApiFailed) {
                // 判断activity是否处于销毁的状态
                if (UserUtils.isActivityDestroyed(context as BaseActivity)) return@launch
                // 注销失败处理
                when (response.code) {
                    // The confirm button here resends through deleteAccountWithCaptcha, the
                    // mobile-based method, with the same token and slide value and no waiver flag.
                    3116 -> {
                        val twoBtnDialog = EasyBikeDialog.Builder(context)
                            .setMessage(getString(R.string.str_delete_account_waive_welfare))
                            .setPositiveButton(R.string.str_delete_account_click_cancel) { dialog, _ ->
                                dialog.dismiss()
                                deleteAccountWithCaptcha(mobile,
                                    authToken,
                                    captcha,
                                    swipeCaptchaListener)
                            }
                            .setNegativeButton(R.string.cancel) { dialog, _ ->
                                dialog.dismiss()
                            }
                        twoBtnDialog.create().show()
                    }
                    // The captcha stays open for another slide, reusing the listener that came in
                    // with this call.
                    107 -> {
                        // 图片验证码校验失败
                        getOfflineCaptcha().showError(
                            true, context.getString(R.string.swipe_captcha_check_error), swipeCaptchaListener)
                    }
                    // Passes this call's encryptUid and scenes on to verifyLoginWithUid along with
                    // the original slide value.
                    6005 ->{
                        getOfflineCaptcha().dismissCaptcha()
                        // 身份校验未通过
                        verifyLoginWithUid(response.data?.authUrl, response.data?.authToken, deleteAccountAction.mobile, captcha, encryptUid, scenes, deleteAccountAction, swipeCaptchaListener)
                    }
                    // Same intercept lookup; a matching entry with a message shows the dialog and
                    // returns before onFailed.
                    311101, 311102, 311103 -> {
                        getOfflineCaptcha().dismissCaptcha()
                        val data = response.data as UserOffDeleteCheckBean?
                        val interceptList = data?.interceptList
                        if (response.data != null && interceptList != null) {
                            if (interceptList.isNotEmpty()) {
                                var deleteAccountCheckData: DeleteAccountCheckData? = null
                                for (deleteAccountZhiMaCheckData in interceptList) {
                                    val code = deleteAccountZhiMaCheckData.code
                                    if (code == response.code) {
                                        deleteAccountCheckData = deleteAccountZhiMaCheckData
                                    }
                                }
                                if (deleteAccountCheckData != null && !TextUtils.isEmpty(deleteAccountCheckData.msg)) {
                                    // 弹出拦截提示弹框
                                    val twoBtnDialog =
                                        EasyBikeDialog.Builder(context).setMessage(deleteAccountCheckData.msg)
                                            .setPositiveButton(R.string.str_know) { dialogInterface, _ -> dialogInterface.dismiss() }

                                    twoBtnDialog.create()
                                        .show()
                                    return@launch
                                }
                            }
                        }
                        onFailed(response.code, response.msg)
                    }
                    else -> {
                        // Remaining codes, 3003 among them since it has no branch here, are
                        // reported through onFailed before the captcha is closed.
                        onFailed(response.code, response.msg)
                        getOfflineCaptcha().dismissCaptcha()
                    }
                }
            }
        }
    }

}
