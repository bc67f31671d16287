/*
 * Stands in for China Merchants Bank's pay SDK (cmbapi), which Maven Central does not serve. No
 * bank app is reached: a sent request is answered at once through the handler last given with an
 * intent, with code [CMBResponse.UNPAID], unless a test set [CMBApiFactory.nextCode].
 */
package cmbapi

import android.content.Intent

class CMBApi internal constructor(val appId: String?) {
    private var handler: CMBEventHandler? = null

    /** Reads an intent the bank app sent back; later answers go to [handler]. */
    fun a(intent: Intent?, handler: CMBEventHandler) {
        this.handler = handler
    }

    /** Sends a pay request. */
    fun a(request: CMBRequest) {
        val code = CMBApiFactory.nextCode ?: CMBResponse.UNPAID
        CMBApiFactory.nextCode = null
        CMBApiFactory.lastRequest = request
        handler?.onResp(CMBResponse(code, if (code == 0) "" else "未支付"))
    }
}
