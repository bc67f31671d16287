package com.cytavel.bifrost

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/** Marks the container's JS bridge (the "AppFunctions" object pages call) as registered with the engine. */
object BifrostBridgeExtension {
    @Volatile
    var registered = false
        private set

    @JvmStatic
    fun registerBridge() {
        registered = true
    }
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
