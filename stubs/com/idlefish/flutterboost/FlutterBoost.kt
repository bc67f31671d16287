// Stand-in for FlutterBoost (com.idlefish.flutterboost), the Flutter page-stack host that no public registry
// serves: setup makes the shared engine (see the io.flutter stand-in; no Dart runs), keeps the app's delegate,
// through which pages are pushed, and follows the app's activities for currentActivity().
package com.idlefish.flutterboost

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import java.lang.ref.WeakReference

class FlutterBoost private constructor() {
    var delegate: FlutterBoostDelegate? = null
        private set
    var engine: FlutterEngine? = null
        private set
    private var top: WeakReference<Activity>? = null

    fun setup(application: Application, delegate: FlutterBoostDelegate, callback: Callback?) {
        this.delegate = delegate
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { top = WeakReference(activity) }
            override fun onActivityDestroyed(activity: Activity) { if (top?.get() === activity) top = null }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        val engine = FlutterEngine(application)
        FlutterEngineCache.getInstance().put(ENGINE_ID, engine)
        this.engine = engine
        callback?.onStart(engine)
    }

    /** The app's activity resumed last (and not destroyed since), or null. */
    fun currentActivity(): Activity? = top?.get()

    /** Opens a Flutter page through the delegate. */
    fun open(pageName: String, arguments: Map<String, Any>?) {
        delegate?.pushFlutterRoute(pageName, null, arguments)
    }

    fun interface Callback {
        fun onStart(engine: FlutterEngine)
    }

    companion object {
        const val ENGINE_ID = "flutter_boost_default_engine"
        private val instance = FlutterBoost()

        @JvmStatic
        fun instance() = instance
    }
}

/** The app's side of FlutterBoost: how native and Flutter pages are opened. */
interface FlutterBoostDelegate {
    fun pushNativeRoute(pageName: String, arguments: Map<String, Any>?)

    fun pushFlutterRoute(pageName: String, uniqueId: String?, arguments: Map<String, Any>?)
}

object FlutterBoostUtils {
    @JvmStatic
    fun bundleToMap(bundle: Bundle?): Map<String, Any?> {
        if (bundle == null) return emptyMap()
        @Suppress("DEPRECATION")
        return bundle.keySet().associateWith { bundle.get(it) }
    }
}
