package com.cytavel.platform.services.wx

import android.content.Context
import com.cytavel.platform.service.common.wxservice.IWXService
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WxServiceImpl : IWXService {
    override fun launchMiniProgram(context: Context, id: String, path: String, type: Int) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = id
        req.path = path
        req.miniprogramType = type
        WXAPIFactory.createWXAPI(context, null).sendReq(req)
    }
}
