// Stands in for Flutter's io.flutter.embedding.engine.FlutterJNI, the engine's native side. Running a bundle's
// entrypoint connects the platform end of the message pipe to a new Dart-isolate end and hands that end to the Dart
// program registered in dartMain (here, whatever plays the app's Dart side: the start script runner or a test).
package io.flutter.embedding.engine;

import android.content.res.AssetManager;
import android.os.Looper;
import android.util.Log;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.List;
import java.util.function.Consumer;

public class FlutterJNI {
    /** The Dart program's "main": it gets the isolate's messenger. Null: the bundle has nothing to run. */
    public static Consumer<BinaryMessenger> dartMain;

    private boolean attached;
    private DartMessenger platformMessageHandler;

    public void attachToNative() {
        ensureRunningOnMainThread();
        attached = true;
    }

    public boolean isAttached() {
        return attached;
    }

    public void setPlatformMessageHandler(DartMessenger platformMessageHandler) {
        this.platformMessageHandler = platformMessageHandler;
    }

    public void runBundleAndSnapshotFromLibrary(String bundlePath, String entrypointFunctionName, String pathToEntrypointFunction,
                                                AssetManager assetManager, List<String> entrypointArgs, long engineId) {
        ensureRunningOnMainThread();
        ensureAttachedToNative();
        DartMessenger isolate = new DartMessenger();
        isolate.peer = platformMessageHandler;
        platformMessageHandler.peer = isolate;
        Consumer<BinaryMessenger> program = dartMain;
        if (program == null || !"main".equals(entrypointFunctionName)) {
            Log.w("FlutterJNI", "No Dart entrypoint '" + entrypointFunctionName + "' in " + bundlePath + " (engine " + engineId + ")");
            return;
        }
        program.accept(isolate);
    }

    public void unregisterTexture(long textureId) {
        ensureRunningOnMainThread();
        ensureAttachedToNative();
        Log.v("FlutterJNI", "texture " + textureId + " unregistered");
    }

    /** A library's debug log line (R8 placed this static here). */
    public static void log(String message) {
        Log.d("FlutterJNI", message);
    }

    private void ensureAttachedToNative() {
        if (!attached) {
            throw new RuntimeException("Cannot execute operation because FlutterJNI is not attached to native.");
        }
    }

    private static void ensureRunningOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Methods marked with @UiThread must be executed on the main thread. Current thread: "
                    + Thread.currentThread().getName());
        }
    }
}
