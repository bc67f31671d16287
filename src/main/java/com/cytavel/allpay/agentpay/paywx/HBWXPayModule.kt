package com.cytavel.allpay.agentpay.paywx

import android.app.Activity
import com.cytavel.allpay.agentpay.base.CorePayModule
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.utils.JsonUtils

/** WeChat pay: the response's extra data (as JSON) makes the WeChat pay request. */
class HBWXPayModule(activity: Activity) : CorePayModule(activity) {
    override fun createCore(data: ComponentData) = HBWXIPayCoreModule(activity).apply { params = JsonUtils.toJson(data.extra) }
}
