package com.cytavel.userbundle.business.login.quicklogin

import android.content.Context
import com.cytavel.mobtechauth.utils.MobTechAuthUtil
import com.cytavel.thirdpartyauth.HelloThirdPartyAuth
import com.cytavel.thirdpartyauth.listener.AuthListener
import com.cytavel.thirdpartyauth.module.quicklogin.QuickLoginPlatform
import com.cytavel.userbundle.business.login.quicklogin.presenter.IUpdateSecurityPhoneComplete
import com.cytavel.publicbundle.sp.SPHandle

/**
 * Readies carrier one-click sign-in: the masked number the carrier offers is kept under
 * sp_user_login_quick_login / user_login_quick_login_phone, which the login screen reads to offer
 * one-click. Without a carrier platform on this device the stored number is dropped, so one-click is
 * not offered with a number the device can no longer confirm.
 */
object UserQuickLoginManager {

    @JvmStatic
    fun prepare(context: Context, force: Boolean) {
        if (MobTechAuthUtil.getPlatformType(context) == null) {
            SPHandle.getInstance(context, "sp_user_login_quick_login").remove("user_login_quick_login_phone")
        }
    }

    /** Asks the carrier's platform for the masked number again and keeps it; without a platform the update fails. */
    @JvmStatic
    fun updateSecurityPhone(context: Context?, complete: IUpdateSecurityPhoneComplete) {
        val platform = HelloThirdPartyAuth.getTargetPlatform(MobTechAuthUtil.getQuickLoginPlatformSdkType(context)) as QuickLoginPlatform?
        if (context == null || platform == null) return complete.onFailure(QuickLoginPlatform.NO_SDK, null)
        platform.getPhoneInfo(context, object : AuthListener<String> {
            override fun onSuccess(data: String?) {
                SPHandle.getInstance(context, "sp_user_login_quick_login").putString("user_login_quick_login_phone", data)
                complete.onSuccess()
            }

            override fun onFailed(code: String?, msg: String?) = complete.onFailure(code, msg)
        })
    }
}
