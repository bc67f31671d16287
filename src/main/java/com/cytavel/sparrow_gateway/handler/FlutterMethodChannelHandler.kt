/*
 * Dispatches sparrow actions from Flutter to native services by reflection. performAction splits
 * the action into a service name and a method name, then looks the class up in a lazily built
 * name-to-class map. It finds the class's annotated method, wraps the params in a ServiceEntity
 * and invokes it on a cached instance. The instance cache also backs service(), so
 * FlutterServiceManager and the channel reach the same object.
 */
package com.cytavel.sparrow_gateway.handler

import android.app.Activity
import android.content.Context
import com.cytavel.sparrow_annotation.SparrowMethod
import com.cytavel.sparrow_annotation.SparrowService
import com.cytavel.sparrow_gateway.bases.BaseSparrowService
import com.cytavel.sparrow_gateway.bases.SparrowMethodCallback
import com.cytavel.sparrow_gateway.entity.ServiceEntity
import com.idlefish.flutterboost.FlutterBoost
import java.lang.reflect.InvocationTargetException

/**
 * Runs a sparrow action: "<service>/<method>", or "nativeServiceAction" with {path: "action:/<service>/<method>",
 * params}. The service is the @SparrowService class of that name, the method its @SparrowMethod of that name,
 * called with a ServiceEntity whose callback answers (its screen: the caller's, else the app's current one). No such
 * service or method: notImplemented; a method that throws: error "ERROR_CODE_EXCEPTION".
 */
object FlutterMethodChannelHandler {
    const val NATIVE_SERVICE_ACTION = "nativeServiceAction"
    private const val ACTION_PREFIX = "action:/"

    /** The sparrow services of the program, by class name (the annotation processor's index). */
    private val serviceClasses = listOf(
        "com.cytavel.sparrow.locationservice.LocationService",
        "com.cytavel.sparrow.networkservice.NetworkService",
        "com.cytavel.sparrow.preferencesservice.PreferencesService",
        "com.cytavel.sparrow.thirdauth.ThirdAuthSparrowService",
        "com.cytavel.sparrow.ads.HBMagicCubeService",
        "com.cytavel.sparrow.ads.HBMobileAdsServices",
        "com.cytavel.sparrow_invocation.system.SystemService",
        "com.cytavel.moped.platform.route.services.HBRideSparrowRouterService",
        "com.cytavel.middle.poi_bundle.PoiSparrowService",
        "com.cytavel.eco_middle_business.service.EcoCommonSparrowService",
        "com.rentatix.sinan.sparrow.CompassSparrowService"
    )

    private val services: Map<String, Class<*>> by lazy {
        serviceClasses.mapNotNull { name ->
            try {
                Class.forName(name).takeIf { BaseSparrowService::class.java.isAssignableFrom(it) }
            } catch (e: ClassNotFoundException) {
                null
            }
        }.mapNotNull { cls -> cls.getAnnotation(SparrowService::class.java)?.let { it.value to cls } }.toMap()
    }

    private val instances = mutableMapOf<Class<*>, Any>()

    @JvmStatic
    fun performAction(context: Context, activity: Activity?, action: String, params: Map<String, Any?>?, callback: ServiceEntity.Callback) {
        // Adapts the single-callback form: an error becomes a map with errorCode and errorMsg, and
        // notImplemented becomes a null result.
        performAction(context, activity, action, params, object : SparrowMethodCallback {
            override fun success(result: Any?) = callback.onCallback(result)
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) =
                callback.onCallback(mapOf("errorCode" to errorCode, "errorMsg" to errorMessage))
            override fun notImplemented() = callback.onCallback(null)
        })
    }

    @JvmStatic
    fun performAction(context: Context, activity: Activity?, action: String, params: Map<String, Any?>?, callback: SparrowMethodCallback) {
        var path = action
        var args = params
        if (action == NATIVE_SERVICE_ACTION) {
            // A missing or non-string path becomes empty and ends in notImplemented; a missing
            // params map gives the entity an empty one.
            path = params?.get("path") as? String ?: ""
            @Suppress("UNCHECKED_CAST")
            args = params?.get("params") as? Map<String, Any?>
        }
        // Example: "action:/location/getCurrent/" becomes "location/getCurrent" and is split at
        // index 8, so the service is "location" and the method "getCurrent". With "a/b/c" the
        // service name is "a/b", because the split is at the last slash.
        path = path.removePrefix(ACTION_PREFIX).trim('/')
        val split = path.lastIndexOf('/')
        // A path with no slash gives -1 and so has no service name, which makes the action
        // unknown.
        if (split <= 0) {
            callback.notImplemented()
            return
        }
        val cls = services[path.substring(0, split)]
        val methodName = path.substring(split + 1)
        // getMethods includes public inherited and interface default methods, so annotated
        // defaults such as SparrowNetworkService's are found on an implementing class.
        val method = cls?.methods?.firstOrNull { it.getAnnotation(SparrowMethod::class.java)?.value == methodName }
        if (method == null) {
            callback.notImplemented()
            return
        }
        @Suppress("UNCHECKED_CAST")
        val entity = ServiceEntity(args as Map<String, Any>?, activity ?: FlutterBoost.instance().currentActivity(), context.applicationContext ?: context) { callback.success(it) }
        try {
            // Runs on the caller's thread. An exception thrown inside the service arrives wrapped
            // in InvocationTargetException, so the message of its cause is reported.
            method.invoke(instance(cls), entity)
        } catch (e: InvocationTargetException) {
            callback.error("ERROR_CODE_EXCEPTION", e.targetException?.message, null)
        } catch (e: ReflectiveOperationException) {
            callback.error("ERROR_CODE_EXCEPTION", e.message, null)
        }
    }

    /** The instance of the service named [name] (its @SparrowService value), or null when there is none. */
    @JvmStatic
    fun service(name: String): Any? = services[name]?.let { instance(it) }

    @Synchronized
    private fun instance(cls: Class<*>): Any = instances.getOrPut(cls) { cls.getDeclaredConstructor().newInstance() }
}
