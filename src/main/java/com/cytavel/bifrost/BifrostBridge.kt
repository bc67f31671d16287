package com.cytavel.bifrost

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.cytavel.bifrost.manager.BifrostBridgeManager
import com.mpaas.mriver.api.integration.Mriver

/** The container's JSAPI bridge: registered with the engine, it hands a page's calls to BifrostBridgeManager's plugins. */
object BifrostBridgeExtension : Mriver.Bridge {
    @Volatile
    var registered = false
        private set

    @JvmStatic
    fun registerBridge() {
        Mriver.registerBridge(this)
        registered = true
    }

    override fun call(activity: Activity, appId: String?, name: String, params: String, answer: (String) -> Unit) =
        BifrostBridgeManager.getInstance().call(activity, appId, name, JSON.parseObject(params)) { answer(it.toJSONString()) }
}

/** Marks the container-wide plugin intercept as registered once the framework is up. */
object BiFrostPluginIntercept {
    @Volatile
    var registered = false
        private set

    @JvmStatic
    fun registerPlugin() {
        registered = true
    }
}

/** The menu a mini program opens from its title bar: one line per menu item of the engine's model. */
class CytaVelTinyMenuPopupWindow(context: Context, val model: Any?) : PopupWindow(context) {
    init {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        (model as? Iterable<*>)?.forEach { item ->
            list.addView(TextView(context).apply {
                text = item.toString()
                gravity = Gravity.CENTER_VERTICAL
            })
        }
        contentView = list
        isOutsideTouchable = true
        isFocusable = true
    }
}
