package com.cytavel.flutter.platform.android.flutterboost

import android.app.Application
import android.content.Context
import android.content.Intent
import com.cytavel.router.HelloRouter
import com.idlefish.flutterboost.FlutterBoostDelegate
import com.idlefish.flutterboost.containers.BoostFlutterActivity

/** Turns an activity result into the params handed back to the Flutter page. */
interface ResultConverter {
    fun toParamMap(intent: Intent?): Map<String, Any>?
}

/** May take a native url before the router does; true when it did. */
interface UrlHandler {
    fun handle(context: Context, url: String, params: Map<String, Any>?): Boolean
}

/** Native pages go through the interceptors, then the router; Flutter pages open in FlutterHostActivity. */
class HBFlutterBoostDelegate(private val app: Application) : FlutterBoostDelegate {
    override fun pushNativeRoute(pageName: String, arguments: Map<String, Any>?) {
        if (FlutterBoostWrapper.interceptors.any { it.handle(app, pageName, arguments) }) return
        val request = HelloRouter.build(app, pageName)
        request.setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        arguments?.forEach { (k, v) -> request.putExtra(k, v) }
        request.start()
    }

    override fun pushFlutterRoute(pageName: String, uniqueId: String?, arguments: Map<String, Any>?) {
        val params = BoostFlutterActivity.SerializableMap().apply { map = arguments ?: HashMap() }
        app.startActivity(
            Intent(app, FlutterHostActivity::class.java).putExtra("url", pageName).putExtra("url_param", params)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
