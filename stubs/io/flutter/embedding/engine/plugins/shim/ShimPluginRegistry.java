// Stand-in for Flutter's shim registry (io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry), which lets
// plugins written for the old registrar attach to an engine: the Flutter engine is a host no public registry serves.
// Each registrar gives the engine's messenger and the app context (no activity is attached here).
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

public class ShimPluginRegistry {
    private final FlutterEngine engine;
    private final Context context;

    public ShimPluginRegistry(FlutterEngine engine, Context context) {
        this.engine = engine;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public PluginRegistry.Registrar registrarFor(String pluginKey) {
        return new PluginRegistry.Registrar() {
            @Override public BinaryMessenger messenger() { return engine.getDartExecutor(); }
            @Override public Context context() { return context; }
            @Override public Context activeContext() { return context; }
            @Override public Activity activity() { return null; }
        };
    }
}
