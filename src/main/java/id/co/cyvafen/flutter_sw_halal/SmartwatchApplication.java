/*
 * Sets up process-wide state when the application starts: Firebase, the WatchSession kept in the
 * static session field, and one FlutterEngine running the bundle's main entrypoint. The engine's
 * messenger then gets four channels. The crpprobe method and event channels go to the session, the
 * push channel to a PushCallHandler and to ChatMute.pushChannel, and Health Connect calls to a new
 * HealthConnectPlugin.instance. The engine is cached under sw_halal_engine. The watch foreground
 * service is restarted if the watch_service preference is enabled.
 */
package id.co.cyvafen.flutter_sw_halal;

import com.google.firebase.FirebaseApp;

import app.device.command.ChatMute;
import app.device.command.HealthConnectPlugin;
import app.device.command.WatchSession;

import app.transfer.TransferHelper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Trace;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterEngine;

import io.flutter.embedding.engine.dart.DartExecutor;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugins.GeneratedPluginRegistrant;

import io.flutter.embedding.engine.loader.FlutterLoader;

import io.flutter.FlutterInjector;

import kotlin.jvm.internal.Intrinsics;

import io.flutter.util.TraceSection;

public class SmartwatchApplication extends Application {
    public static WatchSession session;

    @Override
    public final void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // The session must exist before the channels below are created, because both crpprobe
        // channels use it as their handler. MainActivity reads it through this static field.
        session = new WatchSession(this);
        // Engine Flutter dijalankan sekali untuk seluruh proses aplikasi.
        FlutterEngine engine = new FlutterEngine(this, null, new PlatformViewsController());
        FlutterLoader loader = FlutterInjector.getInstance().flutterLoader;
        if (!loader.initialized) {
            throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
        }
        String bundlePath = loader.appInfo.bundlePath;
        DartExecutor executor = engine.dartExecutor;
        // If the executor is already running, the entrypoint is not started again and only a
        // warning is logged.
        if (executor.isRunning) {
            Log.w("DartExecutor", "Attempted to run a DartExecutor that is already running.");
        } else {
            TraceSection.begin("DartExecutor#executeDartEntrypoint");
            try {
                // isRunning is set only after the call returns, so a throw leaves it false.
                executor.jni.runBundleAndSnapshotFromLibrary(bundlePath, "main", null, executor.assetManager, null, executor.engineId);
                executor.isRunning = true;
            } catch (Throwable t) {
                // The trace section is ended before rethrowing. An error from ending it is
                // attached as suppressed, so the original throwable is the one that propagates.
                try {
                    Trace.endSection();
                } catch (Throwable t1) {
                    t.addSuppressed(t1);
                }
                throw t;
            }
            Trace.endSection();
        }
        GeneratedPluginRegistrant.registerWith(engine);
        BinaryMessenger messenger = executor.messenger;
        new TransferHelper(messenger, "id.co.cyvafen.crpprobe/method").setMethodCallHandler(session);
        new TransferHelper(messenger, "id.co.cyvafen.crpprobe/events").setStreamHandler(session);
        TransferHelper pushChannel = new TransferHelper(messenger, "id.co.cyvafen.nadisafar/push");
        pushChannel.setMethodCallHandler(new PushCallHandler(2));
        ChatMute.pushChannel = pushChannel;
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        HealthConnectPlugin healthPlugin = HealthConnectPlugin.instance = new HealthConnectPlugin(applicationContext);
        new TransferHelper(messenger, "id.co.cyvafen.nadi/health_connect").setMethodCallHandler(healthPlugin);
        // Engine disimpan di cache supaya bisa dipakai ulang oleh komponen lain.
        if (FlutterEngineCache.INSTANCE == null) {
            FlutterEngineCache.INSTANCE = new FlutterEngineCache(0);
        }
        // This key must match the id MainActivity.getCachedEngineId returns, or the activity will
        // not find this engine.
        FlutterEngineCache.INSTANCE.engines.put("sw_halal_engine", engine);
        // Pulihkan service latar bila sebelumnya diaktifkan.
        SharedPreferences prefs = getSharedPreferences("watch_service", MODE_PRIVATE);
        if (prefs.getBoolean("enabled", false)) {
            // A failure to start the service is logged and ignored, so onCreate still completes.
            try {
                WatchForegroundService.start(this);
            } catch (Throwable t) {
                Log.w("SWHalal", "gagal start service saat proses dibuat: " + t.getMessage());
            }
        }
    }
}
