/*
 * Stores the token and phone in process-wide fields, then opens the verification screen. The
 * hybrid service later reads these fields when it builds device info for the page.
 */
package com.cytavel.identityverify

import android.content.Context
import com.cytavel.identityverify.activity.IdentityVerifyActivity

object IdentityVerify {

    var authToken: String? = null

    var phone: String? = null

    fun start(
        context: Context, url: String, authToken: String, phone: String? = null,
        listener: IdentityVerifyListener? = null
    ) {
        this.authToken = authToken
        this.phone = phone
        IdentityVerifyActivity.start(context, url, listener)
    }
}
