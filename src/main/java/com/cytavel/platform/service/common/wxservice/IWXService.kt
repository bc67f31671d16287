package com.cytavel.platform.service.common.wxservice

import android.content.Context

/** WeChat features other bundles reach through the router. */
interface IWXService {
    /** Opens a WeChat mini program: its original id, a page path (empty for the home page) and 0 release, 1 dev, 2 preview. */
    fun launchMiniProgram(context: Context, id: String, path: String, type: Int)
}
