package com.cytavel.allpay.agentpay.payali

import android.app.Activity
import com.cytavel.allpay.agentpay.base.CorePayModule
import com.cytavel.allpay.paycomponent.model.entity.ComponentData

/** Alipay (and Huabei): the credential's params go to Alipay's app pay. */
class HBAliIPayModule(activity: Activity) : CorePayModule(activity) {
    override fun createCore(data: ComponentData) = HBAliIPayCoreModule(activity).apply { params = data.credential?.params }
}
