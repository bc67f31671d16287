package com.cytavel.allpay.agentpay.paywxminiprogram

import android.app.Activity
import com.cytavel.allpay.agentpay.base.CorePayModule
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.utils.JsonUtils

/** WeChat mini program pay: the picked channel names the mini program, the extra data is its query. */
class HBWxMiniProgramPayModule(activity: Activity) : CorePayModule(activity) {
    override fun createCore(data: ComponentData) = HbPayWxMiniProgram(activity).apply { params = JsonUtils.toJson(data.extra) }
}
