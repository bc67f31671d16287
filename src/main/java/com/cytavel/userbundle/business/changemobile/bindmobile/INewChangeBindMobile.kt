package com.cytavel.userbundle.business.changemobile.bindmobile

/** Rebinding when the Alipay and the app's mobiles differ (the account's [encryptUid] names it). */
interface INewChangeBindMobile {
    fun changeOldMobile(bindPhone: String?, code: String?, encryptUid: String?, needRebindMobile: String?)

    fun changeNewMobile(phone: String?, helloMobile: String?, aliMobile: String?, code: String?, encryptUid: String?, checkZmFree: Boolean)

    fun onDestroy()
}
