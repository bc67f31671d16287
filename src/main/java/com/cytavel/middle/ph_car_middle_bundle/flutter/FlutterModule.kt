package com.cytavel.middle.ph_car_middle_bundle.flutter

import android.app.Application
import android.os.Bundle
import com.cytavel.flutter.platform.PlatformPlugin
import com.cytavel.flutter.platform.android.flutterboost.FlutterBoostWrapper
import com.cytavel.lumos.LumosPlugin
import com.cytavel.routerprotocol.service.IModule
import com.idlefish.flutterboost.FlutterBoost
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry

/**
 * The ride-hailing bundle's Flutter module ("PuhuiFlutterService"): at start it sets up FlutterBoost's engine for
 * its pages (PuHuiFlutterActivity) and puts the platform channels (platform_plugin, context, crypto, tcp_event) and
 * Lumos (cytavel_channel_lumos, Dart's way to the sparrow services) on it.
 */
class FlutterModule : IModule {
    override fun initialize(app: Application, bundle: Bundle?) {
        FlutterBoostWrapper.setup(app)
        FlutterBoost.instance().engine?.let {
            PlatformPlugin.register(ShimPluginRegistry(it, app).registrarFor(PlatformPlugin::class.java.name))
            it.addPlugin(LumosPlugin())
        }
    }
}
