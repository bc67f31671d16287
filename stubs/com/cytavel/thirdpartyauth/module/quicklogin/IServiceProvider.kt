// Stand-in for the third-party sign-in SDK wrapper's one-click provider type (com.cytavel.thirdpartyauth),
// not rebuilt: one carrier's SDK behind the one-click sign-in.
package com.cytavel.thirdpartyauth.module.quicklogin

import android.content.Context
import com.cytavel.thirdpartyauth.listener.AuthListener

interface IServiceProvider<T> {
    fun init(context: Context)

    /** The carrier's sign-in token for this device's number. */
    fun getLoginToken(listener: AuthListener<T>)

    /** The masked number of this device's SIM. */
    fun getPhoneInfo(listener: AuthListener<T>)
}
