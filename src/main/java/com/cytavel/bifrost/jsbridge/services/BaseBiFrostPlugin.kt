package com.cytavel.bifrost.jsbridge.services

import android.app.Activity
import com.alibaba.fastjson.JSONObject
import com.alibaba.ariver.kernel.api.extension.Extension
import com.cytavel.bifrost.services.IBifrostTinyAppDelegate

/** A native capability pages call by its @BifrostService name; params carry the "method" and its arguments. */
abstract class BaseBiFrostPlugin : Extension {
    abstract fun doAction(
        context: Activity,
        tinyAppId: String?,
        params: JSONObject,
        callback: (JSONObject) -> Unit,
        delegate: IBifrostTinyAppDelegate
    )
}
