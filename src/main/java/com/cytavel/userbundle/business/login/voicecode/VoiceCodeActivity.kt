package com.cytavel.userbundle.business.login.voicecode

import android.content.Context
import android.os.Bundle
import com.cytavel.userbundle.business.login.VerificationCodeActivity

/** The code page when the code comes by a phone call: the call is asked for as the page opens. */
class VoiceCodeActivity : VerificationCodeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.sendVoiceCode()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, mobile: String?, source: Int) =
            VerificationCodeActivity.start(context, VoiceCodeActivity::class.java, mobile, source)

        @JvmStatic
        fun startWithSource(context: Context, mobile: String?, source: Int) = start(context, mobile, source)
    }
}
