package com.cytavel.allpay.agentpay.paycmbc

import android.app.Activity
import com.cytavel.allpay.agentpay.base.CorePayModule
import com.cytavel.allpay.paycomponent.model.entity.ComponentData

/** CMBC (and its instalments): the bank's web cashier at the credential's url. */
class HBCMBCPayModule(activity: Activity) : CorePayModule(activity) {
    override fun createCore(data: ComponentData) =
        HBCMBCIPayCoreModule(activity).apply { setParams(data.credential?.url, data.credential?.params, data.originUrl) }
}
