package com.cytavel.userbundle.business.login.quicklogin

import android.content.Context
import com.cytavel.mobtechauth.utils.MobTechAuthUtil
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
}
