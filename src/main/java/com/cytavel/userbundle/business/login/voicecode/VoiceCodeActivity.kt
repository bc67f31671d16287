package com.cytavel.userbundle.business.login.voicecode

import android.content.Context
import android.os.Bundle
import com.cytavel.userbundle.business.login.VerificationCodeActivity

/**
 * The code page when the code comes by a phone call: VoiceCodePresenterImpl asks for the call as
 * the page opens, and the code typed signs in or rebinds the number by the page's [source].
 */
class VoiceCodeActivity : VerificationCodeActivity(), VoiceCodePresenter.View {

    private lateinit var voicePresenter: VoiceCodePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        voicePresenter = VoiceCodePresenterImpl(this, this, intent.getStringExtra(KEY_MOBILE), source)
    }

    override fun onDestroy() {
        voicePresenter.onDestroy()
        super.onDestroy()
    }

    override fun onCodeEntered(code: String) = voicePresenter.submitByType(code, null, null, source)

    override fun onVoiceCodeSent() = startCountdown()

    override fun resetState() = clearCodeInput()

    companion object {
        @JvmStatic
        fun start(context: Context, mobile: String?, source: Int) =
            VerificationCodeActivity.start(context, VoiceCodeActivity::class.java, mobile, source)

        @JvmStatic
        fun startWithSource(context: Context, mobile: String?, source: Int) = start(context, mobile, source)
    }
}
