// Stand-in for Flutter's engine cache (io.flutter.embedding.engine.FlutterEngineCache): a host no public
// registry serves. Engines kept by id.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();
    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public synchronized FlutterEngine get(String id) {
        return engines.get(id);
    }

    public synchronized void put(String id, FlutterEngine engine) {
        if (engine == null) engines.remove(id);
        else engines.put(id, engine);
    }
}
