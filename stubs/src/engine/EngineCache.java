// Stands in for Flutter's FlutterEngineCache (decompiled name engine.EngineCache): engines kept by id so an activity
// can attach to one instead of starting its own. The decompiled code makes it with its merged class's kind (0).
package engine;

import java.util.HashMap;
import java.util.Map;

public final class EngineCache {
    public static EngineCache INSTANCE;

    public final Map<String, EngineHost> engines = new HashMap<>();

    public EngineCache(int kind) {
    }
}
