// Stand-in for the Alipay agent-grant SDK (com.cytavel.aliauth), a sign-in SDK that is not rebuilt:
// there is no Alipay here, so every grant request answers "not granted" (status 6001, no auth code).
package com.cytavel.aliauth.model

import android.content.Context
import com.cytavel.aliauth.model.entity.AliAuthResultModel
import com.cytavel.aliauth.model.entity.AuthOrderInfo

interface IAuthGrantListener {
    fun grantFail(aliAuthResultModel: AliAuthResultModel)

    fun grantSuccess(aliAuthResultModel: AliAuthResultModel)
}

class AliAuthAgentGrantStatus(private val context: Context?) {

    fun startGrantAuthRequest(orderInfo: AuthOrderInfo, listener: IAuthGrantListener?) {
        listener?.grantFail(AliAuthResultModel("6001"))
    }
}
