/*
 * Implements the presenter for changing a signed-in user's bound mobile number: it sends the bind
 * request, then stores what the server returns and reconnects the socket session. On success, both
 * the new-number and the cancel-rebind paths merge the returned login data into the copy kept in
 * shared preferences and the database, then reconnect TCP with the new token. On the new-number
 * path, API failures are routed by code either to an explanatory dialog or to a web rebind page.
 * Each request runs in the presenter's coroutine, with the view's loading indicator wrapped around
 * the await.
 */
package com.cytavel.userbundle.business.changemobile.bindmobile

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.ColorUtils
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.corebundle.net.CKNetworkingHelper
import com.cytavel.corebundle.net.model.data.NetData
import com.cytavel.corebundle.net.model.data.TcpInfo
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.changemobile.ChangeMobileService
import com.cytavel.userbundle.business.changemobile.model.api.BindMobileForOffLineAction
import com.cytavel.userbundle.business.changemobile.model.api.NewCancelRebindNoticeAction
import com.cytavel.userbundle.business.login.check.zmfree.LoginCheckZmFreeImpl
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import com.cytavel.userbundle.environment.UserComponent
import com.cytavel.userbundle.environment.UserH5EnvHelper
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.utils.UserUtils

import java.net.URLEncoder

import kotlinx.coroutines.launch

class NewChangeBindMobileImpl : AbstractMustLoginPresenter, INewChangeBindMobile {
    val view: IChangeBindMobile.View
    /**
     * Created lazily, so the check helper is built only when a successful change goes on to check
     * that state.
     */
    private val loginCheckZmFreeImpl: LoginCheckZmFreeImpl by lazy { LoginCheckZmFreeImpl(context, this) }

    constructor(context: Context, view: IChangeBindMobile.View) : super(context, view) {
        this.view = view
    }

    companion object {
        /**
         * Page opened from the clickable tail of the occupied-number dialog.
         */
        const val activityUrl: String = "https://m.app.example/h5-activity/latest/activity20210817094230185869.html"
        const val helpUrl: String = "https://link.example/1rQ5r9"
    }

    /**
     * Starts from the stored login JSON and overwrites token, key and ticket unconditionally, but
     * guid and userNewId only when the response has non-empty values. For example, a stored guid
     * "g1" with a returned guid "" keeps "g1". If nothing can be parsed from storage, the response
     * object itself is used. The mobile is set last, and the merged JSON is written to preferences
     * and the user table, so both stores hold the same data.
     */
    private fun saveLoginInfo(actLoginInfo: LoginInfo, mobile: String?): LoginInfo {
        val spString = SPHandle.getInstance(context, "sp_user_login_success_userinfo")
            .getString("user_login_success_userinfo")
        val loginInfo: LoginInfo = JsonUtils.fromJson(spString, LoginInfo::class.java)?.also {
            it.token = actLoginInfo.token
            it.key = actLoginInfo.key
            it.ticket = actLoginInfo.ticket
            if (!TextUtils.isEmpty(actLoginInfo.guid)) {
                it.guid = actLoginInfo.guid
            }
            if (!TextUtils.isEmpty(actLoginInfo.userNewId)) {
                it.userNewId = actLoginInfo.userNewId
            }
        } ?: actLoginInfo
        loginInfo.mobile = mobile
        JsonUtils.toJson(loginInfo).let { json ->
            SPHandle.getInstance(context, "sp_user_login_success_userinfo").putString("user_login_success_userinfo", json)
            DBAccessor.getInstance().getUserAccessor().updateLoginInfo(json)
            DBAccessor.getInstance().getUserAccessor().updateMobile(mobile)
        }
        return loginInfo
    }

    private fun onChangeBindNewMobile(request: BindMobileForOffLineAction, phone: String?, helloMobile: String?, aliMobile: String?, isNeedCheckZmFree: Boolean, encryptUid: String?) {
        // Loading is hidden right after the await whatever the outcome; a response that is neither
        // a success nor an API failure ends there with no further callback.
        view.showLoading()
        coroutine.launch {
            val response = UserNetClient
                    .create(ChangeMobileService::class.java)
                    .bindMobileForOffLine(request).await()
            view.hideLoading()
            if (response.isSuccess) {
                Logger.debug("Login bindMobileForOffLine success , mobile:${request.mobile}")
                // A success without data is reported as a network error with code -1, so the view
                // never finishes without saved login info.
                response.data?.let { self ->
                    val loginInfo = saveLoginInfo(self, request.mobile)
                    // Reconnect happens before onChangeSuccess, so the socket is using the new
                    // token by the time the broadcast and finish run.
                    reconnectTcp(loginInfo)
                    onChangeSuccess(loginInfo, isNeedCheckZmFree)
                } ?: onFailed(-1, context.resources.getString(R.string.network_error))
            } else if (response.isApiFailed) {
                Logger.debug("Login bindMobileForOffLine fail " +
                        ",  mobile:$phone,code:${response.code},msg:${response.msg}")
                // Code 7002 shows the occupied dialog with the masked aliMobile; 7003 opens the
                // rebind web page with the uids returned in the failure body; any other code goes
                // to onFailed with the server message.
                when (response.code) {
                    7002 -> showOccupiedDialog(aliMobile)
                    7003 -> openRebindWithAction(request, phone, helloMobile, aliMobile, isNeedCheckZmFree,
                        response.data?.currentUid, response.data?.occupiedUid, encryptUid, request.code)
                    else -> onFailed(response.code, response.msg)
                }
            }
        }
    }

    /**
     * Forwards only the uids, encryptUid, phone and code to openRebindPage; the other parameters
     * do not affect the URL.
     */
    private fun openRebindWithAction(
        action: BindMobileForOffLineAction,
        mobilePhone: String?,
        helloMobile: String?,
        aliMobile: String?,
        checkZmFree: Boolean,
        currentUid: String?,
        occupiedUid: String?,
        encryptUid: String?,
        code: String?
    ) {
        openRebindPage(currentUid, occupiedUid, encryptUid, mobilePhone, code)
    }

    private fun showOccupiedDialog(mobile: String?) {
        // The same masked number fills all three placeholders of the hint string.
        val aliMobile = UserUtils.maskMobile(mobile)
        val dialogContentView = View.inflate(context, R.layout.dialog_context_change_phone, null)
        val hintView = dialogContentView?.findViewById<TextView>(R.id.login_civilian_hint)
        val builder = HMUIDialogHelper.ContentViewBuilder(context)
        val contentViewBuilder = builder.setContentView(dialogContentView)
        val buttonParams = IDialogContentProvider.ButtonParams()
        buttonParams.setText(getString(R.string.user_str_know))
        buttonParams.setStyle(0)
        // The single button only dismisses the dialog, with no tracking, unlike the link span.
        buttonParams.setClickListener { HMUIDialogHelper.dismiss3(it) }
        contentViewBuilder.setButton(buttonParams)
        val commDialog = builder.build()
        val tips = getString(R.string.login_civilian_hint, aliMobile, aliMobile, aliMobile)
        val spannableString = SpannableString(tips)
        val wechatHelpListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                val event = ClickButtonEvent("usr", "usr_AlipayLogin_Check_Code", "usr_cannot_change_plan")
                HiUBT.getInstance().track(event)
                WebStarter.with(context).url(activityUrl).start()
            }
        }
        // the last six characters of the hint act as the link
        spannableString.setSpan(Clickable(wechatHelpListener, commDialog), spannableString.length - 6, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        hintView?.text = spannableString
        hintView?.movementMethod = LinkMovementMethod.getInstance()
        // The dialog is built before this check; for an invalid context, only a platform event is
        // recorded and the dialog is dropped without being shown, so the expose event fires only
        // for dialogs that are actually shown.
        if (UserUtils.isInvalidContext(context)) {
            UbtUtil.addPlatformCustomEvent("change_bind_mobile_error", null)
            return
        }
        commDialog.show()
        val event = ExposeEvent("usr", "usr_AlipayLogin_Check_Code", "usr_cannot_change_window",
            "usr_cannot_change_window", 1)
        HiUBT.getInstance().track(event)
    }

    private fun openRebindPage(currentUid: String?, occupiedUid: String?,
                               encryptUid: String?, mobilePhone: String?, code: String?) {
        WebStarter.with(context).url(buildRebindUrl(currentUid, occupiedUid, encryptUid, mobilePhone, code)).start()
    }

    private fun buildRebindUrl(currentUid: String?, occupiedUid: String?, encryptUid: String?, mobilePhone: String?,
                               code: String?): String {
        // Any link of the null-safe chain may be null, which yields the base path without a
        // segment.
        val authH5Path: String? = UserComponent.getInstance()?.getEnvironment()?.getH5Environment()?.getAppAuthPath()
        // With no auth path the URL is "…/AppAuthH5/latest/index.html#/rebind"; with "v2" it
        // becomes "…/AppAuthH5/v2/latest/index.html#/rebind".
        val url = "https://m.app.example/AppAuthH5/" +
                (if (authH5Path.isNullOrEmpty()) "" else "$authH5Path/") + "latest/index.html#/rebind"
        // A linked map keeps the parameters in insertion order when they are appended; null inputs
        // become empty strings rather than being left out.
        val map: Map<String, String> = linkedMapOf<String, String>().apply {
            this["currentUid"] = currentUid ?: ""
            this["occupiedUid"] = occupiedUid ?: ""
            // Only encryptUid is URL-encoded here, as UTF-8; the other values are passed to
            // addParams as they are.
            this["encryptUid"] = URLEncoder.encode(encryptUid ?: "", "UTF-8")
            this["mobilePhone"] = mobilePhone ?: ""
            this["code"] = code ?: ""
            this["scene"] = "5"
        }
        return UserH5EnvHelper.addParams(url, map)
    }

    /**
     * Unlike the new-number path, success here skips the toast, the broadcast and the check, and
     * simply finishes the view after saving the login info with bindPhone as the mobile.
     */
    private fun onChangeBindOldMobile(bindPhone: String?, code: String?, encryptUid: String?, needRebindMobile: String?) {
        view.showLoading()
        coroutine.launch {
            val response = UserNetClient
                    .create(ChangeMobileService::class.java)
                    .cancelRebindNotice(NewCancelRebindNoticeAction(bindPhone, code, encryptUid, needRebindMobile)).await()
            view.hideLoading()
            // As in onChangeBindNewMobile, a success without data is reported as a network error,
            // and every API failure code goes straight to onFailed.
            if (response.isSuccess) {
                Logger.debug("Login bindMobileForOffLine success , mobile:$bindPhone,aliMobile:$needRebindMobile")
                response.data?.let { self ->
                    reconnectTcp(saveLoginInfo(self, bindPhone))
                    view.finish()
                } ?: onFailed(-1, context.resources.getString(R.string.network_error))
            } else if (response.isApiFailed) {
                Logger.debug("Login bindMobileForOffLine fail , mobile:$bindPhone,aliMobile:$needRebindMobile" +
                        ",code:${response.code},msg:${response.msg}")
                onFailed(response.code, response.msg)
            }
        }
    }

    /**
     * Uses the guid, token and key just saved plus the device client id; if the user component has
     * no environment, no reconnect is attempted and nothing is reported.
     */
    private fun reconnectTcp(loginInfo: LoginInfo) {
        val environmentComponent = UserComponent.getInstance().getEnvironment()
        environmentComponent?.let { self ->
            CKNetworkingHelper.connect(context, false, NetData().setGuid(loginInfo.guid).setClientId(ClientIdUtils.getClientId(context))
                .setToken(loginInfo.token).setKey(loginInfo.key),
                TcpInfo().apply {
                    setTcpServer(self.getTcpServer())
                    setTcpPort(self.getTcpPort())
                })
        }
    }

    override fun changeOldMobile(bindPhone: String?, code: String?, encryptUid: String?, needRebindMobile: String?) {
        onChangeBindOldMobile(bindPhone, code, encryptUid, needRebindMobile)
    }

    private fun onChangeSuccess(loginInfo: LoginInfo, checkZmFree: Boolean) {
        HMUIToast.toastSuccess(context, getString(R.string.change_mobile_success))
        // Listeners registered locally for this action receive the new number under the
        // "newMobile" extra; the broadcast is sent before the view either finishes or moves on to
        // the check.
        val intent = Intent("com.talrelia.mobile.change")
        intent.putExtra("newMobile", loginInfo.mobile)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        // Only when the caller asked for the check and UserUtils says the returned login info
        // needs it does the helper take over; otherwise the view finishes at once.
        if (checkZmFree && UserUtils.needCheckZmFree(loginInfo))
            loginCheckZmFreeImpl.checkZmFree(2, loginInfo.zmxyFreeResult, null)
        else
            view.finish()
    }

    /**
     * Runs the given listener first and then dismisses the dialog that owns the span, so tapping
     * the link both tracks and opens the page and closes the dialog.
     */
    class Clickable(private val listener: View.OnClickListener, private val dialog: HMUIAlertDialog) : ClickableSpan() {
        override fun onClick(v: View) {
            listener.onClick(v)
            dialog.dismiss()
        }

        override fun updateDrawState(textPaint: TextPaint) {
            // Only the colour is set, and the paint is not passed to the superclass, so the link
            // text shows the fixed blue colour without the default underline.
            textPaint.color = ColorUtils.getColor(R.color.color_0b82f1)
        }
    }

    override fun changeNewMobile(phone: String?, helloMobile: String?, aliMobile: String?, code: String?, encryptUid: String?, checkZmFree: Boolean) {
        // Phone, code and encryptUid form the request body; the remaining values only drive
        // failure handling and the post-success check.
        onChangeBindNewMobile(BindMobileForOffLineAction(phone, code, encryptUid), phone, helloMobile, aliMobile, checkZmFree, encryptUid)
    }

    override fun isDestroy(): Boolean {
        // When a lifecycle owner exists, the presenter counts as destroyed only once that owner
        // reaches DESTROYED; without one, the base class decides.
        return if (lifecycleOwner != null) {
            lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED
        } else {
            super.isDestroy()
        }
    }

}
