package com.cytavel.facebundle.custom

import android.content.Context
import android.content.Intent
import com.cytavel.facebundle.IFaceAuth
import com.cytavel.facebundle.model.AuthRequestInfo

/**
 * The in-house video face check (HELLO_BIO_AUTH): opens HelloFaceVerifyAct for the transaction.
 * While that screen is not in the build, the listener is told the check could not start.
 */
object HelloBioFaceAuthImpl : IFaceAuth {

    var listener: IFaceAuth.OnAuthListener? = null

    override fun start(context: Context?, data: AuthRequestInfo, listener: IFaceAuth.OnAuthListener) {
        this.listener = listener
        val ctx = context ?: return
        val intent = Intent().setClassName(ctx, "com.cytavel.facebundle.custom.HelloFaceVerifyAct")
            .putExtra("request_transactionId", data.transactionId)
        if (intent.resolveActivity(ctx.packageManager) == null) {
            listener.onError(msg = "人脸识别暂不可用")
            return
        }
        ctx.startActivity(intent)
    }
}
