// Stands in for Flutter's FlutterEngine (decompiled name engine.EngineHost): initializes the loader, attaches the
// native side and makes the Dart executor.
package engine;

import android.content.Context;

import dart.DartExecutor;

import hub.BleHub;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.platform.j_2;

import loader.DartEntrypoints;

public final class EngineHost {
    private static long nextEngineId = 1;

    public final FlutterJNI flutterJNI;
    public final DartExecutor dartExecutor;

    public EngineHost(Context context, String[] dartVmArgs, j_2 platformViewsController) {
        ((DartEntrypoints) BleHub.getInstance().data).startInitialization(context.getApplicationContext());
        flutterJNI = new FlutterJNI();
        flutterJNI.attachToNative();
        dartExecutor = new DartExecutor(flutterJNI, context.getApplicationContext().getAssets(), nextEngineId++);
    }
}
