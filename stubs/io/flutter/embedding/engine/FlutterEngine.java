// Stand-in for Flutter's engine (io.flutter.embedding.engine.FlutterEngine / FlutterEngineCache): a host no
// public registry serves. An engine is its DartExecutor (the messenger) and the plugins attached to it.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final List<FlutterPlugin> plugins = new ArrayList<>();

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /** Attaches the plugin to this engine's messenger. */
    public void addPlugin(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, dartExecutor));
    }

    public void destroy() {
        for (FlutterPlugin plugin : plugins) plugin.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(context, dartExecutor));
        plugins.clear();
    }
}
