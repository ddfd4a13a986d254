// Stands in for Flutter's io.flutter.embedding.engine.dart.DartExecutor: the engine's Dart side, with the platform
// end of its message pipe as `messenger` (isRunning, jni, assetManager and engineId are read by the code that starts
// the entrypoint).
package io.flutter.embedding.engine.dart;

import android.content.res.AssetManager;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.common.BinaryMessenger;

public final class DartExecutor {
    public final FlutterJNI jni;
    public final AssetManager assetManager;
    public final long engineId;
    public final BinaryMessenger messenger;
    public boolean isRunning;

    public DartExecutor(FlutterJNI jni, AssetManager assetManager, long engineId) {
        this.jni = jni;
        this.assetManager = assetManager;
        this.engineId = engineId;
        DartMessenger platformEnd = new DartMessenger();
        jni.setPlatformMessageHandler(platformEnd);
        this.messenger = platformEnd;
    }
}
