package com.cytavel.allpay.agentpay.paycmb

import android.app.Activity
import com.cytavel.allpay.agentpay.base.PlatformPayModule
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.utils.JsonUtils

/** CMB: the bank platform gets the response's extra data as JSON. */
class HBCMBPayModule(activity: Activity) : PlatformPayModule(activity) {
    override fun payParams(data: ComponentData): String? = JsonUtils.toJson(data.extra)
}
