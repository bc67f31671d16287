/*
 * Lets the user change the security password. A tap on confirm checks only the new password
 * against SecurityPSWMatcherUtil. It then encrypts the old password and the new one in turn with
 * HelloSecurityKit and sends both through UserSecurityPSWService. Loading shows from the first
 * encryption until the reply or a failure, and the screen closes only on a successful reply.
 */
package com.cytavel.userbundle.business.securitypsw.modify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.securitykit.HelloSecurityKit
import com.cytavel.securitykit.listener.OnSecurityInfoListener
import com.cytavel.securitykit.model.entity.SecurityInfo
import com.cytavel.userbundle.business.securitypsw.datesource.UserSecurityPSWService
import com.cytavel.userbundle.business.securitypsw.model.api.ModifySecurityPSWAction
import com.cytavel.userbundle.business.securitypsw.model.entity.SecurityPSWMatchStatus
import com.cytavel.userbundle.business.securitypsw.retrieve.RetrievePasswordActivity
import com.cytavel.userbundle.business.securitypsw.utils.SecurityPSWMatcherUtil
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import kotlinx.android.synthetic.main.user_activity_modify_security_psw.*
import kotlinx.coroutines.launch

/** Changing the security password: the current one and a new one (same rules as setting it), both encrypted. */
class ModifyUserSecurityPSWActivity : BaseBackActivity() {

    private val coroutine = CoroutineSupport()
    private val securityKit by lazy { HelloSecurityKit(this) }

    override fun getContentView(): Int = R.layout.user_activity_modify_security_psw

    override fun init() {
        super.init()
        confirmTv.setOnClickListener { submit(oldPswEdt.text.toString().trim(), pswEdt.text.toString().trim()) }
        forgotTv.setOnClickListener { startActivity(Intent(this, RetrievePasswordActivity::class.java)) }
    }

    private fun submit(old: String, new: String) {
        // Only the new password is checked; the old one goes to encryption as typed, trimmed. For
        // example, a new "abc" gives LENGTH_ERROR and the length message.
        val error = when (SecurityPSWMatcherUtil.mathPSW(new)) {
            SecurityPSWMatchStatus.LENGTH_ERROR -> R.string.user_string_security_psw_input_length_error_text
            SecurityPSWMatchStatus.NUM_LETTERS_ERROR -> R.string.user_string_security_psw_input_error_text
            SecurityPSWMatchStatus.CONTENT_ERROR -> R.string.user_string_security_psw_input_content_error_text
            else -> 0
        }
        // A value of 0 means SUCCESS; any other value is a string resource that is shown in
        // inputErrorTv.
        inputErrorTv.visibility = if (error == 0) View.GONE else View.VISIBLE
        if (error != 0) return inputErrorTv.setText(error)
        showLoading()
        // The new password is encrypted only after the old one succeeds. The request takes the old
        // password's first cipher text plus the new password's first cipher text and kToken.
        encrypt(old) { oldInfo -> encrypt(new) { newInfo -> send(oldInfo.encryptList[0], newInfo) } }
    }

    private fun encrypt(text: String, next: (SecurityInfo) -> Unit) = securityKit.encryptText(text, object : OnSecurityInfoListener {
        // An empty encryptList is turned into a failure, so next only ever sees at least one
        // cipher text, and the [0] reads after it always find an element.
        override fun onSuccess(data: SecurityInfo) = if (data.encryptList.isEmpty()) onFail(0, getString(R.string.user_string_security_psw_set_fail)) else next(data)

        // Ends the chain: loading is hidden, the kit's message is shown and nothing is sent.
        override fun onFail(errorCode: Int, errorMsg: String?) {
            hideLoading()
            showMessage(errorMsg)
        }
    })

    private fun send(old: String, new: SecurityInfo) = coroutine.launch {
        val result = UserNetClient.create(UserSecurityPSWService::class.java)
            .modifySecurityPSW(ModifySecurityPSWAction(old, new.encryptList[0], new.kToken)).await()
        hideLoading()
        // A failed reply keeps the screen open and shows the server's msg, or the generic failure
        // string if msg is absent.
        if (!result.isSuccess) return@launch showMessage(result.msg ?: getString(R.string.user_string_security_psw_set_fail))
        showMessage(getString(R.string.user_string_security_psw_set_success))
        finish()
    }

    override fun onDestroy() {
        coroutine.release()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, bundle: Bundle?) =
            context.startActivity(Intent(context, ModifyUserSecurityPSWActivity::class.java).apply { bundle?.let { putExtras(it) } })
    }
}
