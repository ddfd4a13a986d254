// Stands in for Flutter's io.flutter.embedding.engine.FlutterEngineCache: engines kept by id so an activity can
// attach to one instead of starting its own. The app makes it with its merged class's kind (0).
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public final class FlutterEngineCache {
    public static FlutterEngineCache INSTANCE;

    public final Map<String, FlutterEngine> engines = new HashMap<>();

    public FlutterEngineCache(int kind) {
    }
}
