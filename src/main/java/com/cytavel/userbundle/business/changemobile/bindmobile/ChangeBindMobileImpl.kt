/*
 * Presenter for changing a bound mobile number: the old-number step reads the saved login info and
 * launches a coroutine, and the new-number step shows loading and launches another. Helpers here
 * write the updated login info to shared preferences and the database, verify a new number, report
 * a rebind event and announce success by toast and local broadcast. Both steps run on the
 * presenter's coroutine with this presenter passed along, and results reach the user through the
 * view.
 */
package com.cytavel.userbundle.business.changemobile.bindmobile

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.account.identityverify.UserEntityVerifyInterceptor
import com.cytavel.userbundle.business.changemobile.model.api.ChangeMobileBindAction
import com.cytavel.userbundle.business.login.check.zmfree.LoginCheckZmFreeImpl
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import com.cytavel.userbundle.utils.UserUtils

import kotlinx.coroutines.launch

class ChangeBindMobileImpl(
    context: Context,
    view: IChangeBindMobile.View
) :
    AbstractMustLoginPresenter(context, view), IChangeBindMobile {
    val view: IChangeBindMobile.View
        get

    /**
     * Built on first use, so only a success that takes the zmFree branch creates it.
     */
    private val loginCheckZmFreeImpl: LoginCheckZmFreeImpl by lazy { createLoginCheckZmFreeImpl(context, this) }

    init {
        this.view = view
    }

    override fun changeBindOldMobile(mobile: String?, code: String?) {
        onChangeBindOldMobile(mobile, code)
    }

    override fun changeBindNewMobile(mobile: String?, code: String?, zmFree: Boolean) {
        onChangeBindNewMobile(ChangeMobileBindAction(mobile, code),zmFree)
    }

    /**
     * When a lifecycle owner is set, its DESTROYED state is used; without one the superclass
     * answer is used.
     */
    override fun isDestroy(): Boolean {
        return if (lifecycleOwner != null) {
            lifecycleOwner!!.lifecycle.currentState === Lifecycle.State.DESTROYED
        } else {
            super.isDestroy()
        }
    }


    /**
     * Loading is shown before the coroutine starts, so the view reflects the request at once.
     */
    private fun onChangeBindNewMobile(action: ChangeMobileBindAction, zmFree: Boolean) {
        view.showLoading()
        coroutine.launch {
            onChangeBindNewMobileBlock(action, this@ChangeBindMobileImpl, zmFree)
        }
    }


    /**
     * loginInfo must be non-null, because its mobile is read with !! before any branch. The
     * broadcast carries the new number under "newMobile". The view only finishes when zmFree is
     * false or UserUtils.needZmFree rejects the info; otherwise the zmFree check is started with
     * 2, the info's zmxyFreeResult and null.
     */
    private fun showChangeSuccess(loginInfo: LoginInfo?, zmFree: Boolean) {
        HMUIToast.toastSuccess(context, getString(R.string.change_mobile_success))
        val intent = Intent("com.talrelia.mobile.change")
        intent.putExtra("newMobile", loginInfo!!.mobile)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        if (zmFree && UserUtils.needZmFree(loginInfo)) {
            loginCheckZmFreeImpl.checkZmFree(
                2,
                loginInfo.zmxyFreeResult,
                null
            )
        } else {
            view.finish()
        }
    }

    /**
     * 修改绑定手机：上报
     */
    private fun reportRebind(mobile: String?) {
        // The mobile fills both text fields of the expose event, with 1 as the last argument.
        HiUBT.getInstance().sendEvent(
            ExposeEvent(
                "usr",
                "usr_online_rebind",
                mobile,
                mobile,
                1
            )
        )
    }

    private fun verifyBindNewMobile(
        mobile: String?,
        code: String?,
        hexData: String?,
        action: ChangeMobileBindAction,
        zmFree: Boolean
    ) {
        // Null or empty mobile or code stops here with the generic failure message, before any
        // verification call.
        if (mobile.isNullOrEmpty() || code.isNullOrEmpty()) {
            view.showMessage(getString(R.string.change_mobile_fail))
            return
        }
        // The listener gets the action, this presenter and zmFree. The failure lambda only shows
        // the account-verify failure message.
        UserEntityVerifyInterceptor.verify(
            context,
            mobile,
            code,
            hexData,
            verifyBindNewMobileListener(action,this,zmFree),
            { view.showMessage(getString(R.string.user_string_account_verify_fail)) })
    }


    /**
     * 修改绑定手机第一步
     */
    private fun onChangeBindOldMobile(mobile: String?, code: String?) {
        // If the stored JSON parses to null, the method returns without showing loading or
        // starting the coroutine.
        val loginInfo = JsonUtils.fromJson(
            SPHandle.getSp(
                context,
                "sp_user_login_success_userinfo"
            ).getString("user_login_success_userinfo")
            , LoginInfo::class.java
        ) ?: return

        view.showLoading()
        coroutine.launch {
            onChangeBindOldMobileBlock(mobile, loginInfo, code, this@ChangeBindMobileImpl)
        }
    }

    /**
     * 将登录信息保存到SP
     *
     * @param targetLoginInfo 需要保存的登录信息
     * @param mobile          要改成的手机
     */
    private fun saveLoginInfo(targetLoginInfo: LoginInfo, mobile: String?): LoginInfo {
        // The stored copy wins when present, so only token, key and ticket come from
        // targetLoginInfo. For example, if stored info has mobile A and target has a new token,
        // the result keeps the stored fields, takes the new token and gets the new mobile. With
        // nothing stored, targetLoginInfo itself is changed and saved.
        var targetLoginInfo = targetLoginInfo
        val storedLoginInfo = JsonUtils.fromJson(
            SPHandle.getSp(context, "sp_user_login_success_userinfo")
                .getString("user_login_success_userinfo")
            , LoginInfo::class.java
        )
        if (storedLoginInfo != null) {
            storedLoginInfo.token = targetLoginInfo.token
            storedLoginInfo.key = targetLoginInfo.key
            storedLoginInfo.ticket = targetLoginInfo.ticket
            targetLoginInfo = storedLoginInfo
        }
        targetLoginInfo.mobile = mobile
        val userString = JsonUtils.toJson(targetLoginInfo)
        // The same JSON goes to shared preferences and the loginInfo DAO, and the mobile is also
        // saved separately.
        SPHandle.getSp(context, "sp_user_login_success_userinfo")
            .putString("user_login_success_userinfo", userString)
        DBAccessor.getInstance().loginInfoDao.save(userString)
        DBAccessor.getInstance().loginInfoDao.saveMobile(mobile)
        return targetLoginInfo
    }
}
