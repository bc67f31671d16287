// Stand-in for FlutterBoost (com.idlefish.flutterboost), the Flutter page-stack host that no public registry
// serves: setup makes the shared engine (see the io.flutter stand-in; no Dart runs) and keeps the app's delegate,
// through which pages are pushed.
package com.idlefish.flutterboost

import android.app.Application
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

class FlutterBoost private constructor() {
    var delegate: FlutterBoostDelegate? = null
        private set
    var engine: FlutterEngine? = null
        private set

    fun setup(application: Application, delegate: FlutterBoostDelegate, callback: Callback?) {
        this.delegate = delegate
        val engine = FlutterEngine(application)
        FlutterEngineCache.getInstance().put(ENGINE_ID, engine)
        this.engine = engine
        callback?.onStart(engine)
    }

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
