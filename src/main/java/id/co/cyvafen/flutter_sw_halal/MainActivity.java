/*
 * Shows the Flutter UI on a cached engine and routes Android activity callbacks to the Health
 * Connect plugin or the watch session. For request code 7311, the plugin's pending MethodChannel
 * result is taken and cleared, then answered from a coroutine launched on the plugin's scope.
 * Other permission results go to SmartwatchApplication.session. onStart and onStop attach and
 * detach this activity in both the session and the plugin, so each holds it only while it is
 * started. onStart also starts the watch foreground service when it should run but is not running.
 */
package id.co.cyvafen.flutter_sw_halal;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import io.flutter.plugin.common.MethodChannel;

import android.content.Intent;

import app.device.command.ActivityResultHandler;
import app.device.command.HealthConnectPlugin;
import app.device.command.PermissionResultHandler;
import app.device.command.WatchSession;

import io.flutter.embedding.android.FlutterActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Set;

public final class MainActivity extends FlutterActivity {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    // The UI runs on the engine SmartwatchApplication started and cached, where the four channels are registered.
    @Override
    public final String getCachedEngineId() {
        return "sw_halal_engine";
    }

    // 7311: kode permintaan izin Health Connect.
    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // When the plugin instance is null, even a 7311 result falls through to super.
        HealthConnectPlugin healthPlugin = HealthConnectPlugin.instance;
        if (healthPlugin != null
                && requestCode == 7311) {
            MethodChannel.Result pending = healthPlugin.pendingResult;
            if (pending != null) {
                // Cleared before the work is launched, so the pending result is answered at most once.
                healthPlugin.pendingResult = null;
                // The plugin's permission contract turns resultCode and the intent into the set of
                // granted permissions, which ActivityResultHandler receives together with the
                // pending result.
                Set granted =
                        healthPlugin.permissionContract
                                .parseResult(resultCode, data);
                BuildersKt.launch(healthPlugin.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityResultHandler(healthPlugin, granted, pending, null));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // Here super runs first, unlike in onActivityResult, so the base class always sees the
        // result even when Health Connect then handles it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HealthConnectPlugin healthPlugin = HealthConnectPlugin.instance;
        if (healthPlugin != null
                && requestCode == 7311) {
            MethodChannel.Result pending = healthPlugin.pendingResult;
            if (pending != null) {
                healthPlugin.pendingResult = null;
                // An empty permissions array is answered with the "dibatalkan" error instead of
                // being launched as a normal result.
                if (permissions.length == 0) {
                    pending.error("dibatalkan",
                            "Dialog izin lain sedang terbuka", null);
                    return;
                }
                BuildersKt.launch(healthPlugin.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PermissionResultHandler(healthPlugin, pending, null));
                return;
            }
            // A 7311 result with no pending result is dropped and never reaches the session.
            return;
        }
        // Every other request code is handed to the watch session, if one exists.
        WatchSession session = SmartwatchApplication.session;
        if (session != null) {
            session.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        WatchSession session = SmartwatchApplication.session;
        if (session != null) {
            session.activity = this;
        }
        HealthConnectPlugin plugin = HealthConnectPlugin.instance;
        if (plugin != null) {
            // This is a weak reference, so the plugin does not keep a stopped activity from being
            // garbage-collected.
            plugin.activityRef = new WeakReference<>(this);
        }
        // Jalankan service jam bila seharusnya jalan tapi belum berjalan.
        if (!WatchForegroundService.running
                && WatchForegroundService.shouldStart) {
            WatchForegroundService.start(this);
        }
    }

    @Override
    public final void onStop() {
        WatchSession session = SmartwatchApplication.session;
        // The field is cleared only if it still points to this activity. A newer instance that
        // started before this one stopped keeps its registration.
        if (session != null && session.activity == this) {
            session.activity = null;
        }
        HealthConnectPlugin plugin = HealthConnectPlugin.instance;
        if (plugin != null) {
            Reference activityRef = plugin.activityRef;
            if ((activityRef != null ? activityRef.get() : null) == this) {
                plugin.activityRef = null;
            }
        }
        super.onStop();
    }
}
