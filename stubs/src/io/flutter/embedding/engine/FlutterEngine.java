// Stands in for Flutter's io.flutter.embedding.engine.FlutterEngine: initializes the loader, attaches the native side
// and makes the Dart executor.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformViewsController;

public final class FlutterEngine {
    private static long nextEngineId = 1;

    public final FlutterJNI flutterJNI;
    public final DartExecutor dartExecutor;

    /**
     * This stub ignores dartVmArgs and platformViewsController, while Flutter passes the VM
     * arguments to its loader.
     */
    public FlutterEngine(Context context, String[] dartVmArgs, PlatformViewsController platformViewsController) {
        FlutterInjector.getInstance().flutterLoader.startInitialization(context.getApplicationContext());
        flutterJNI = new FlutterJNI();
        flutterJNI.attachToNative();
        dartExecutor = new DartExecutor(flutterJNI, context.getApplicationContext().getAssets(), nextEngineId++);
    }
}
