/*
 * Entry points for opening Flutter pages. Each logs a route event with the path and the non-String
 * params. Most then go through FRouter to MopedFlutterHandler, which checks the gray state, while
 * the riding page starts OhoRidingBoostActivity directly. The handler is registered when the
 * object is first used, so every open call finds it. The params map is written to, so callers see
 * the added keys afterward.
 */
package com.cytavel.moped.platform.flutter.router

import android.app.Application
import android.content.Context
import android.content.Intent
import com.cytavel.flutter.router.FRouter
import com.cytavel.flutter.router.URL
import com.cytavel.moped.platform.flutter.activity.OhoRidingBoostActivity
import com.cytavel.moped.platform.ubt.MopedFlutterRouteUbt
import com.cytavel.routerprotocol.service.ebike.ubt.EBikeMobUbtUtil
import com.idlefish.flutterboost.containers.BoostFlutterActivity

object MopedFlutterRouter {

    /**
     * Key that links the URLs built here to MopedFlutterHandler.
     */
    private const val skipRouteKey = "moped_flutter_n2f_skip_k"

    init {
        FRouter.register(skipRouteKey, MopedFlutterHandler())
    }

    fun openFlutterPage(context: Context, path: String, params: MutableMap<String, Any> = mutableMapOf()) {
        val baseUbtEvent = MopedFlutterRouteUbt.MOPED_FLUTTER_ROUTER_UBT
        baseUbtEvent.putBusinessInfo("url", path)
        // String values are not logged; for example, {"id": 5, "name": "a"} adds only id = "5".
        params.forEach {
            if (it.value !is String) {
                baseUbtEvent.putBusinessInfo(it.key, it.value.toString())
            }
        }
        EBikeMobUbtUtil.onEvent(baseUbtEvent)

        // The handler removes this entry again before passing params to the page.
        params["url"] = path
        FRouter.open(context, URL(skipRouteKey, params), 0)
    }


    fun openFlutterPageForResult(context: Context, path: String, params: MutableMap<String, Any> = mutableMapOf(),requestCode: Int) {
        val baseUbtEvent = MopedFlutterRouteUbt.MOPED_FLUTTER_ROUTER_UBT
        baseUbtEvent.putBusinessInfo("url", path)
        params.forEach {
            if (it.value !is String) {
                baseUbtEvent.putBusinessInfo(it.key, it.value.toString())
            }
        }
        EBikeMobUbtUtil.onEvent(baseUbtEvent)

        params["url"] = path
        FRouter.open(context, URL(skipRouteKey, params),requestCode)
    }


    /**
     * Same as openFlutterPage: a requestCode of 0 makes the handler use startActivity.
     */
    fun openFlutterPageNoResult(context: Context, path: String, params: MutableMap<String, Any> = mutableMapOf()) {
        return openFlutterPageForResult(context, path, params,0)
    }


    /**
     * Skips FRouter and the gray check. The path goes both into the url extra and under an
     * internal params key.
     */
    fun openRidingPage(context: Context, path: String, params: MutableMap<String, Any> = mutableMapOf()) {

        val baseUbtEvent = MopedFlutterRouteUbt.MOPED_FLUTTER_ROUTER_UBT
        baseUbtEvent.putBusinessInfo("url", path)
        params.forEach {
            if (it.value !is String) {
                baseUbtEvent.putBusinessInfo(it.key, it.value.toString())
            }
        }
        EBikeMobUbtUtil.onEvent(baseUbtEvent)

        params["_internal_ride_mobile_target_path"] = path

        val intent = Intent(context, OhoRidingBoostActivity::class.java)
        intent.putExtra("url", path)
        val serializableMap: BoostFlutterActivity.SerializableMap = BoostFlutterActivity.SerializableMap()
        serializableMap.map = params
        intent.putExtra("url_param", serializableMap)

        // 如果Application的Context，需要指定Task堆栈
        if (context is Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // As in the handler, only an Int flag is added.
        val flag: Any? = params["flag"]
        if (flag is Int) {
            intent.addFlags(flag)
        }
        context.startActivity(intent)
    }
}
