/*
 * Connects Flutter method-channel calls to a Bluetooth LE watch and sends the watch's replies and
 * the phone's own state back as events. onMethodCall handles some names on the phone and answers
 * them directly. Most names instead go through runWithTimeout, which sends a watch command,
 * answers the call at once and arms a watchdog keyed by an event name; a later report with that
 * name clears it. connect builds a new callback graph and GATT link and publishes its
 * TransferHelper in session and sharedSession, and setConnected(true) attaches the parser
 * listeners that carry watch data to Dart. disconnect removes the connect timeout, schedules the
 * GATT close and clears both session fields, and all delayed work runs through mainHandler on the
 * main thread.
 */
package app.device.command;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import app.worker.CommandSender;
import ble.BleHub;
import client.StateReceiver;
import app.transfer.TransferHelper;
import config.Globals;
import discovery.DeviceFoundCallback;
import enums.EnumUnboxing;
import photo.PhotoFacePacket;
import gatt.BleConnection;
import gatt.GattCallback;
import app.ble.GattConnection;
import records.MultiRecord;
import link.CommandWriter;
import app.device.protocol.WatchCommandDispatcher;
import link.GattLock;
import link.GattTask;
import link.PacketBuffer;
import util.DebugLogger;
import radio.AdapterHolder;
import scan.ScanAnswer;
import scan.ScanStopTask;
import scan.Scanner;
import support.Platform;
import sync.Dispatcher;
import task.TaskRunner;
import transfer.TransferProgress;
import watch.data.HeartRateInfo;
import watch.data.PhotoFaceInfo;
import watch.data.SleepInfo;
import watch.data.WatchFaceBackgroundInfo;
import watch.data.WatchFaceLayoutInfo;

import id.co.cyvafen.flutter_sw_halal.MainActivity;
import id.co.cyvafen.flutter_sw_halal.SmartwatchApplication;
import id.co.cyvafen.flutter_sw_halal.WatchForegroundService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Links the app's method calls to the watch. onMethodCall dispatches each call by name. Most calls go
 * through runWithTimeout and answer at once, and the watch's reply arrives later as an event
 * through report. At most one GATT connection is held at a time.
 */
public final class WatchSession implements EventChannel.StreamHandler, MethodChannel.MethodCallHandler, PluginRegistry.RequestPermissionsResultListener {
    /**
     * Mirrors session. connect assigns both to the same TransferHelper, and disconnect sets both
     * to null.
     */
    public static TransferHelper sharedSession;

    /**
     * Host for permission dialogs and settings screens. When null, requestPermissions reports
     * no_activity, mintaIzinLokasiLatar answers tidak_ada_layar, and startSettingsActivity falls
     * back to appContext with FLAG_ACTIVITY_NEW_TASK.
     */
    public MainActivity activity;
    /**
     * Filled lazily by getBleHub. Its first slot is cast to Scanner, its second to
     * BluetoothManager and its third to AdapterHolder wherever this class reads it.
     */
    public BleHub bleHub;
    /**
     * Device, manager, callback and connector of the current attempt. It is replaced on every
     * connect that passes the early checks, becomes null when the build fails, and disconnect
     * clears it. isWatchConnected and connectionStatus read it.
     */
    public BleConnection bleConnection;
    /**
     * Non-null from the moment connect publishes the new TransferHelper, before the link reports
     * connected, so commands may be issued while the link is still coming up. runWithTimeout and
     * both image senders refuse with NOT_CONNECTED while it is null.
     */
    public TransferHelper session;
    /**
     * Set by onListen and cleared by onCancel. Only the latest listener's sink is kept.
     */
    public EventChannel.EventSink eventSink;
    /**
     * Player for the phone alarm sound. stopAlarmSound stops it, releases it and sets the field
     * back to null.
     */
    public MediaPlayer alarmPlayer;
    /**
     * Player for a local audio file. stopBroadcast detaches it together with playingId before
     * stopping it, so a second call finds nothing to release.
     */
    public MediaPlayer siaranPlayer;
    /**
     * Id of the file now playing, returned unchanged by siaranSedangDiputar. stopBroadcast resets
     * it to null.
     */
    public String playingId;
    /**
     * sendWatchFaceBackground refuses with LAYOUT_BELUM_DIBACA while this is null. Once set, it
     * supplies the default width, height, compression type and thumbnail size.
     */
    public WatchFaceLayoutInfo watchFaceLayout;
    /**
     * sendJieliPhotoWatchFace refuses with CONFIG_BELUM_DIBACA while this is null. Once set, it
     * supplies the default width and height and the thumbnail size.
     */
    public PhotoFaceInfo photoFaceInfo;
    /**
     * Task posted 3000 ms after a connect attempt. It is held so the next connect or a disconnect
     * can remove it from mainHandler before it runs.
     */
    public RepeatingTask connectTimeout;
    /**
     * Runs the response watchdogs, the connect timeout, event delivery and media tasks on the main
     * looper. Posts on one Handler run one after another in posting order.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending response watchdogs, keyed by the event name that ends them. runWithTimeout adds
     * entries; cancelTimeout and report remove them. The same Runnable instance is kept here
     * and posted to mainHandler, so removeCallbacks can find it.
     */
    public final HashMap<String, Runnable> pendingTimeouts = new HashMap<>();
    /**
     * Counts connect attempts that get past the early returns. Each attempt passes its number to
     * ConnectionStateListener.
     */
    public int connectAttempts = 0;
    /**
     * Wall-clock time of the latest attempt that got past the early returns. connect skips a
     * repeat for the same MAC within 15000 ms of it while a session exists.
     */
    public long lastConnectAttemptMs = 0L;
    /**
     * Last state passed to setConnected, starting at false. Repeats of the same value are dropped,
     * so an initial setConnected(false) emits nothing and connection_state is only sent on a
     * change.
     */
    public boolean connectedState = false;
    /**
     * Application context captured in the constructor and also copied into Globals.appContext,
     * which connect later hands to connectGatt.
     */
    public final Context appContext;

    /**
     * Registers a StateReceiver, built with this session, for
     * BluetoothAdapter.ACTION_STATE_CHANGED on the application context. Adapter on and off
     * broadcasts therefore reach this object even when no activity is attached.
     */
    public WatchSession(SmartwatchApplication application) {
        // The receiver is created before appContext is assigned, but it is registered only after
        // that field exists.
        StateReceiver bluetoothStateReceiver = new StateReceiver(3, this);
        this.appContext = application.getApplicationContext();
        // connect reads this global rather than the field when it builds the connector, so it must
        // be set before the first connect.
        Globals.appContext = this.appContext;
        appContext.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Null data gives a fixed form without allDay. Null list entries print as 0. Example: start
     * 1000, interval 5, allDay false and values [72, null, 80] give start=1000 interval=5
     * allDay=false values=[72,0,80].
     */
    public static String formatHeartRate(WatchSession session, HeartRateInfo data) {
        if (data == null) {
            return "start=0 interval=0 values=[]";
        }
        StringBuilder stringBuilder = new StringBuilder();
        // A comma is written before each element except the first, by checking whether the builder
        // is still empty.
        for (Integer value : (List<Integer>) data.heartRateList) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(',');
            }
            stringBuilder.append(value == null ? 0 : value.intValue());
        }
        return "start=" + data.startTime
                + " interval=" + data.timeInterval
                + " allDay=" + data.isAllDay
                + " values=[" + stringBuilder + "]";
    }

    /**
     * Reads subject as a Date and detail as a list of intervals. A null date prints waktu=0 and a
     * null list prints rri=[]. Example: time 5000 ms, level 3 and detail [800, 810] give
     * waktu=5000 level=3 rri=[800,810]. The record itself must not be null.
     */
    public static String formatHrv(WatchSession session, MultiRecord record) {
        StringBuilder stringBuilder = new StringBuilder();
        // A detail that is not an ArrayList throws ClassCastException here instead of printing an
        // empty list.
        ArrayList values = (ArrayList) record.detail;
        if (values != null) {
            for (Integer value : (ArrayList<Integer>) values) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(',');
                }
                stringBuilder.append(value == null ? 0 : value.intValue());
            }
        }
        // The time prints as epoch milliseconds via getTime, not as a formatted date.
        Date time = (Date) record.subject;
        return "waktu=" + (time == null ? 0L : time.getTime())
                + " level=" + record.level
                + " rri=[" + stringBuilder + "]";
    }

    /**
     * A missing day prints the literal text null. Otherwise the stage durations print in field
     * order, and details uses its own toString.
     */
    public static String formatSleep(WatchSession session, SleepInfo day) {
        if (day == null) {
            return "null";
        }
        return "date=" + day.date
                + " total=" + day.totalTime
                + " restful=" + day.restfulTime
                + " light=" + day.lightTime
                + " sober=" + day.soberTime
                + " rem=" + day.remTime
                + " details=" + day.details;
    }

    /**
     * Maps the transfer error codes 1 to 5 to names. Any other value, including 0 or a negative
     * one, gives UNKNOWN. Example: 3 gives FILE_CRC_ERROR.
     */
    public static String describeFileError(WatchSession session, int errorCode) {
        switch (errorCode) {
            case 1: return "FILE_NULL";
            case 2: return "FILE_TIMEOUT";
            case 3: return "FILE_CRC_ERROR";
            case 4: return "FILE_TRANS_ERROR";
            case 5: return "FILE_TRANS_CANCEL";
            default: return "UNKNOWN";
        }
    }

    /**
     * A missing key or a null value gives fallback. A value of another type throws
     * ClassCastException instead of falling back.
     */
    public static boolean getBoolArg(MethodCall call, String key, boolean fallback) {
        Boolean value = (Boolean) call.argument(key);
        return value == null ? fallback : value.booleanValue();
    }

    /**
     * The cast accepts Integer only. A Dart int beyond 32 bits arrives as Long and makes the cast
     * throw rather than return fallback.
     */
    public static int getIntArg(MethodCall call, String key, int fallback) {
        Integer value = (Integer) call.argument(key);
        return value == null ? fallback : value.intValue();
    }

    /**
     * A missing key gives fallback, but an empty string is returned as it is.
     */
    public static String getStringArg(MethodCall call, String key, String fallback) {
        String value = (String) call.argument(key);
        return value == null ? fallback : value;
    }

    // Indeks dijepit ke rentang tabel tujuh tingkat.
    public static int levelAt(int index) {
        int[] levels = EnumUnboxing.values(7);
        // Out-of-range indexes are clamped instead of rejected. With a seven-entry table, -3 reads
        // entry 0 and 9 reads entry 6.
        if (index < 0) {
            index = 0;
        }
        return levels[index >= levels.length ? levels.length - 1 : index];
    }

    /**
     * The generic form of the series text. Null elements print as 0 and a null list prints
     * values=[]. Example: start 0, interval 10 and [1, null] give start=0 interval=10
     * values=[1,0].
     */
    public static String formatSeries(long startTime, int interval, List values) {
        StringBuilder stringBuilder = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(',');
                }
                // Elements print through their own toString, so any element type is accepted.
                stringBuilder.append(value == null ? 0 : value);
            }
        }
        return "start=" + startTime + " interval=" + interval + " values=[" + stringBuilder + "]";
    }

    /**
     * The answer is jam when a Bluetooth A2DP or SCO output's address equals macJam ignoring case,
     * bluetooth_lain for any other Bluetooth output, and hp otherwise. The player's actual routed
     * device is tried first. The output scan runs only when there is no player, no routed device,
     * or the query throws.
     */
    public static String describeAudioRoute(AudioManager am, String macJam, MediaPlayer player) {
        if (player != null) {
            try {
                // getRoutedDevice can return null, for example before playback has started, which
                // falls through to the device scan below.
                AudioDeviceInfo routed = player.getRoutedDevice();
                if (routed != null) {
                    int type = routed.getType();
                    if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                            || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                        return (macJam != null && macJam.equalsIgnoreCase(routed.getAddress()))
                                ? "jam" : "bluetooth_lain";
                    }
                    // A routed device that is not Bluetooth decides hp at once, and the other
                    // outputs are not looked at.
                    return "hp";
                }
            } catch (Throwable ignored) {
            }
        }
        if (am == null) return "hp";
        try {
            // The first Bluetooth output found decides the answer. With a null macJam every
            // Bluetooth output gives bluetooth_lain.
            for (AudioDeviceInfo device : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    return (macJam != null && macJam.equalsIgnoreCase(device.getAddress()))
                            ? "jam" : "bluetooth_lain";
                }
            }
        } catch (Throwable ignored) {
        }
        // No Bluetooth output, a null manager, or an exception during the scan all give hp.
        return "hp";
    }

    /**
     * Runs outside runWithTimeout, so no watchdog is armed. The call is answered once the transfer
     * has been started, and the transfer's outcome is reported through the ResultReporter.
     */
    public final void sendWatchFaceBackground(MethodCall call, MethodChannel.Result result) {
        // The checks run in order: session, png, layout, then decoding. Each failure answers
        // result with an error and sends nothing to the watch.
        if (this.session == null) { result.error("NOT_CONNECTED", "sendWatchFaceBackground dibatalkan - belum connect", null); return; }
        final byte[] png = (byte[]) call.argument("png");
        if (png == null) { result.error("BAD_ARGS", "png kosong", null); return; }

        // Tata letak jam harus sudah dibaca lewat queryWatchFaceLayout sebelum latar dikirim.
        final WatchFaceLayoutInfo layout = this.watchFaceLayout;
        // A missing layout is reported twice, as a watchFaceTransfer event and as an error on
        // result, so listeners on the event stream also see the refusal.
        if (layout == null) {
            report("watchFaceTransfer", "ditolak_layout_belum_dibaca");
            result.error("LAYOUT_BELUM_DIBACA",
                "queryWatchFaceLayout harus dipanggil dulu: tata letak jam menentukan kompresi dan thumbnail, dan tanpa itu jam menolak berkasnya (FILE_CRC_ERROR)",
                null);
            return;
        }
        // Size precedence is the argument, then the layout's value when positive, then 240.
        // Example: a 0x0 layout and no arguments give 240x240, and a 466x466 layout gives 466x466
        // unless width or height is passed.
        final int w = getIntArg(call, "width", layout.width > 0 ? layout.width : 240);
        final int h = getIntArg(call, "height", layout.height > 0 ? layout.height : 240);
        // decodeByteArray returns null for bytes it cannot decode, and that null becomes
        // BAD_IMAGE.
        Bitmap src = BitmapFactory.decodeByteArray(png, 0, png.length);
        if (src == null) { result.error("BAD_IMAGE", "gagal decode PNG", null); return; }
        // The decoded bitmap is reused when it already has the target size, otherwise it is scaled
        // with filtering. The unscaled src is still used for the thumbnail below.
        final Bitmap fullBmp = (src.getWidth() == w && src.getHeight() == h)
            ? src : Bitmap.createScaledBitmap(src, w, h, true);

        // Tanpa argumen "compression", pakai kompresi yang dilaporkan jam (9 kalau kosong).
        final String compStr = (String) call.argument("compression");
        int compression;
        if (compStr != null) {
            // An unparseable compression string falls back to 9 instead of failing the call.
            try { compression = CommandSender.parseCompression(compStr); } catch (IllegalArgumentException e) { compression = 9; }
        } else {
            // A compressionType of 0 counts as not reported and also gives 9. Example: layout type
            // 0 and no argument give 9, and layout type 4 gives 4.
            compression = (layout != null && layout.compressionType != 0) ? layout.compressionType : 9;
        }
        final WatchFaceBackgroundInfo info;
        // The thumbnail is built only when both thumbnail dimensions from the layout are positive.
        // Otherwise thumBitmap is left unset.
        if (layout != null && layout.thumWidth > 0 && layout.thumHeight > 0) {
            // Scaled from the original decoded image, not from fullBmp.
            Bitmap thumb = Bitmap.createScaledBitmap(src, layout.thumWidth, layout.thumHeight, true);
            info = new WatchFaceBackgroundInfo();
            info.timeout = 30;
            info.bitmap = fullBmp;
            info.thumBitmap = thumb;
            info.type = compression;
        } else {
            info = new WatchFaceBackgroundInfo();
            info.timeout = 30;
            info.bitmap = fullBmp;
            info.type = compression;
        }

        // Replaces the 30 set in either branch above, so the effective timeout is the timeout
        // argument or 60.
        info.timeout = getIntArg(call, "timeout", 60);
        // Kalau timePosition diisi, tata letak dikirim bersama latar.
        final Object positionArg = call.argument("timePosition");
        // The mere presence of the key decides. A timePosition that is not an Integer makes
        // getIntArg throw here, before any layout or background is sent.
        if (positionArg != null) {
            WatchFaceLayoutInfo showing = new WatchFaceLayoutInfo();
            // Defaults when the keys are absent: position 0, top content 1, bottom content 4, text
            // colour 16777215.
            showing.timePosition = getIntArg(call, "timePosition", 0);
            showing.timeTopContent = getIntArg(call, "topContent", 1);
            showing.timeBottomContent = getIntArg(call, "bottomContent", 4);
            showing.textColor = getIntArg(call, "textColor", 16777215);
            String bgMd5 = (String) call.argument("backgroundMd5");
            // Without backgroundMd5 a fixed default string is sent in its place.
            showing.backgroundPictureMd5 = (bgMd5 == null) ? "00000000000000000000000000000000" : bgMd5;
            report("_sent", "sendWatchFaceLayout (bersama latar)");
            // The layout is written straight through the session before the background transfer
            // starts. It gets its own _sent event but no watchdog.
            this.session.writeWatchFaceInfo(showing);
        }
        // Emitted before the transfer is started, so _sent appears even when
        // startBackgroundTransfer then throws.
        report("_sent", "sendWatchFaceBackground");
        // result is answered as soon as the static call returns. Anything later comes through the
        // ResultReporter passed here.
        try { TransferHelper.startBackgroundTransfer(info, new ResultReporter(this, 17)); result.success(null); }
        catch (Throwable t) { result.error("EXCEPTION", t.getClass().getSimpleName() + ": " + t.getMessage(), null); }
    }

    /**
     * The permission set depends on the API level: BLUETOOTH_SCAN and BLUETOOTH_CONNECT from API
     * 31, both location permissions below that. Without them the scan is not attempted.
     */
    public final void startBleScan(MethodChannel.Result result) {
        String[] need = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        boolean ok = true;
        // Every listed permission must be granted, and the first missing one ends the check.
        for (String permission : need) if (appContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { ok = false; break; }
        if (!ok) { result.error("NO_PERMISSION", "permission belum lengkap", null); return; }

        BleHub hub = getBleHub();
        // result is handed to ScanAnswer. This method answers result itself only when the scan
        // fails to start, and cancelScan later passes the collected results to this listener.
        ScanAnswer listener = new ScanAnswer(this, result, 3, false);
        // Scanner, listener and a new DeviceFoundCallback are linked in both directions, so
        // cancelScan can reach the scanner from the callback alone.
        Scanner scanner = (Scanner) hub.first;
        scanner.listener = listener;
        DeviceFoundCallback callback = new DeviceFoundCallback();
        scanner.callback = callback;
        callback.scanner = scanner;
        // Pemindaian dihentikan otomatis setelah 10 detik.
        DeviceFoundCallback.timeoutHandler.removeCallbacksAndMessages(null);
        // Clearing the shared timer handler first drops the stop task of any earlier scan, so a
        // restarted scan gets its full 10000 ms instead of being cut short by the old timer.
        DeviceFoundCallback.timeoutHandler.postDelayed(new ScanStopTask(11, callback), 10000L);
        // Results from a previous scan are discarded before the new one starts.
        scanner.results.clear();
        // startLeScan returns false when the scan cannot start. The adapter and callback used are
        // the ones held by the scanner.
        boolean started = ((BluetoothAdapter) scanner.adapter).startLeScan((DeviceFoundCallback) scanner.callback);
        // A failed start also removes the stop task, so no ScanStopTask fires for a scan that
        // never ran.
        if (!started) {
            DeviceFoundCallback.timeoutHandler.removeCallbacksAndMessages(null);
        }
        // _scanStarted is emitted in both cases, before result gets its SCAN_FAILED error.
        report("_scanStarted", String.valueOf(started));
        if (!started) {
            result.error("SCAN_FAILED", "scanDevice() mengembalikan false", null);
        }
    }

    public final void stopAlarmSound() {
        if (this.alarmPlayer != null) {
            // MediaPlayer.stop can throw IllegalStateException in some player states. It is
            // ignored so that release still runs.
            try {
                this.alarmPlayer.stop();
            } catch (Throwable ignored) {
            }
            // Clearing the field after release keeps a second call from touching a released
            // player.
            this.alarmPlayer.release();
            this.alarmPlayer = null;
        }
        try {
            // The vibration is cancelled whether or not a player existed, and getVibrator may
            // return null.
            Vibrator vib = getVibrator();
            if (vib != null) {
                vib.cancel();
            }
        } catch (Throwable ignored) {
        }
        // Emitted on every call, even when nothing was playing or vibrating.
        report("phoneAlarmState", "stopped");
    }

    /**
     * Posts a notification that opens the app's launch activity. id is both the notification id
     * and the PendingIntent request code, so posting again with the same id replaces the earlier
     * notification and updates its intent.
     */
    public final void showNotification(String channelId, int id, String title, String text) {
        Context context = this.appContext;
        // Without a NotificationManager nothing is posted and no error is raised, so
        // tampilkanNotifikasi still answers true.
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            Platform.prepare(context);
            // getLaunchIntentForPackage can return null when the package has no launcher activity.
            // The notification is then posted without a tap action.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            PendingIntent contentIntent;
            if (launchIntent != null) {
                // NEW_TASK is needed because the start does not come from an activity. CLEAR_TOP
                // brings an existing instance of the activity forward instead of stacking another
                // one.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_IMMUTABLE is required for PendingIntents from API 31, and UPDATE_CURRENT
                // refreshes an existing one with the same request code.
                contentIntent = PendingIntent.getActivity(context, id, launchIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = null;
            }
            Notification.Builder builder;
            // From API 26 a channel is required, so the builder is made with channelId. Below
            // that, channelId is not used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
            }
            // The icon is a system drawable. BigTextStyle shows the whole text when the
            // notification is expanded, and autoCancel removes it when it is tapped.
            builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(text)
                    .setStyle(new Notification.BigTextStyle().bigText(text)).setAutoCancel(true);
            if (contentIntent != null) {
                builder.setContentIntent(contentIntent);
            }
            try {
                // A SecurityException from notify is only logged, so the caller still reports
                // success.
                manager.notify(id, builder.build());
            } catch (SecurityException e) {
                Log.w("SWHalal", "notifikasi ditolak sistem: " + e.getMessage());
            }
        }
    }

    public final boolean isWatchConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Asks the system BluetoothManager for the live GATT state of the current device instead
        // of using connectedState. It is false when the adapter is missing or off, or when there
        // is no BleConnection.
        return adapter != null && adapter.isEnabled() && this.bleConnection != null
            && this.bleConnection.manager.getConnectionState(this.bleConnection.device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    public final Vibrator getVibrator() {
        // From API 31 the default vibrator comes from VibratorManager. Older versions use
        // VIBRATOR_SERVICE directly. The result can be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager manager = (VibratorManager)
                    appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            return manager == null ? null : manager.getDefaultVibrator();
        }
        return (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Sends one watch command and arms a watchdog keyed by methodName. The result only confirms
     * that the command was issued. The data has to come back as an event whose type equals
     * methodName, because report with that type is what cancels the watchdog. Without a session
     * the command is refused at once and nothing is armed.
     */
    public final void runWithTimeout(String methodName, MethodChannel.Result result, long timeoutMs, CommandTask command) {
        if (this.session == null) {
            result.error("NOT_CONNECTED", methodName + " dibatalkan - belum connect", null);
            return;
        }
        // _sent is emitted before the watchdog is armed and before the command runs, so it appears
        // even when the command then throws.
        report("_sent", methodName);
        // Re-arming a name drops its earlier watchdog, so repeated calls share one deadline
        // counted from the latest call. Several method names share one event name, heartRateSeries
        // for example, and so replace each other's watchdog.
        cancelTimeout(methodName);

        // Each watchdog knows its own name and delay. What it reports when it expires is decided
        // by ResponseWatchdog.
        ResponseWatchdog timeout = new ResponseWatchdog(this, methodName, timeoutMs);
        this.pendingTimeouts.put(methodName, timeout);
        // The entry is stored and posted before command.run, so a reply that arrives while the
        // command is still running already finds and cancels it.
        this.mainHandler.postDelayed(timeout, timeoutMs);

        try {
            command.run();
            // Success only means the command did not throw. The data arrives later as an event.
            result.success(null);
        } catch (Throwable error) {
            // On failure the watchdog is removed, so no timeout event follows the EXCEPTION error.
            cancelTimeout(methodName);
            result.error("EXCEPTION", error.getClass().getSimpleName() + ": " + error.getMessage(), null);
        }
    }

    /**
     * Default deadline of 5000 ms. In onMethodCall only queryHistoryStep calls runWithTimeout
     * directly, with 15000 ms.
     */
    public final void runWithDefaultTimeout(String command, MethodChannel.Result result, CommandTask task) {
        runWithTimeout(command, result, 5000L, task);
    }

    /**
     * A second listen replaces the earlier sink instead of adding to it.
     */
    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        this.eventSink = events;
    }

    /**
     * Handles only request codes 1002 and 1001. Codes 1003 and 1004, used by mintaIzinLokasiLatar,
     * return false, so their outcome is not reported as an event.
     */
    @Override
    public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1002) {
            // The notification request asks for a single permission, so only the first result is
            // read. An empty result array counts as denied.
            report("notification_permission_result", String.valueOf(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED));
            return true;
        }
        if (requestCode != 1001) {
            return false;
        }
        // true only if every entry in grantResults is granted.
        boolean granted = true;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        report("permission_result", String.valueOf(granted));
        return true;
    }

    /**
     * Clearing the sink marks that no Dart listener is attached.
     */
    @Override
    public final void onCancel(Object arguments) {
        this.eventSink = null;
    }

    /**
     * Builds two views of the bonded devices: strings in the form name / mac, and maps with name,
     * mac and type. A SecurityException on getName or getType is handled per device, so addresses
     * are still listed.
     */
    public final HashMap<String, Object> getBluetoothState() {
        HashMap<String, Object> out = new HashMap<>();
        BluetoothAdapter adapter = ((AdapterHolder) getBleHub().third).adapter;
        out.put("bluetoothEnabled", adapter != null && adapter.isEnabled());
        try {
            Set<BluetoothDevice> bonded = ((AdapterHolder) getBleHub().third).adapter.getBondedDevices();
            List<String> names = new ArrayList<>();
            List<HashMap<String, Object>> deviceList = new ArrayList<>();
            if (bonded != null) for (BluetoothDevice device : bonded) {
                String nm;
                // getName is read once per view, and each read has the same <no permission>
                // fallback.
                try { nm = device.getName(); } catch (SecurityException e) { nm = "<no permission>"; }
                names.add(nm + " / " + device.getAddress());
                HashMap<String, Object> entry = new HashMap<>();
                String entryName;
                try { entryName = device.getName(); } catch (SecurityException e) { entryName = "<no permission>"; }
                entry.put("name", entryName); entry.put("mac", device.getAddress());
                int type = 0;
                // The type stays 0 when it cannot be read.
                try { type = device.getType(); } catch (SecurityException e) { }
                entry.put("type", type);
                deviceList.add(entry);
            }
            out.put("bondedDevices", names); out.put("bondedDeviceList", deviceList);
        } catch (SecurityException e) { out.put("bondedDevices", null); out.put("error", e.getMessage()); }
        return out;
    }

    public final BleHub getBleHub() {
        // Looked up once. Later calls return the same hub without asking BleHub again.
        if (this.bleHub == null) this.bleHub = BleHub.getInstance(this.appContext);
        return this.bleHub;
    }

    /**
     * Checks run in order: a null MAC, the adapter being off, a live link to the same MAC, then an
     * attempt on the same MAC within the last 15000 ms. Each of these returns early with an event
     * and does not touch the existing link. Past them, the old link is always torn down before a
     * new one is built.
     */
    public final void connect(String mac) {
        if (mac == null) { report("_connectError", "mac null"); return; }
        BleConnection host = this.bleConnection;
        // The MAC comparison ignores case, so aa:bb:… and AA:BB:… count as the same watch.
        boolean sameMac = host != null && mac.equalsIgnoreCase(host.device.getAddress());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            // Only the reported state changes. session and bleConnection are kept.
            setConnected(false);
            report("_connectError", "bluetooth HP mati");
            return;
        }

        // Same MAC with a live GATT link: CONNECTED is reported again instead of reconnecting.
        if (sameMac && this.session != null && isWatchConnected()) {
            report("connection_state", "CONNECTED");
            return;
        }
        // Example: a second connect to the same MAC 4000 ms after the first, with a session set
        // but no live link yet, is skipped. After 15000 ms a new attempt replaces it. The window
        // uses wall-clock time.
        if (sameMac && this.session != null && System.currentTimeMillis() - lastConnectAttemptMs < 15000L) {
            report("_connectSkipped", "percobaan sebelumnya masih berjalan");
            return;
        }
        // Clears session and bleConnection and reports DISCONNECTED if the last reported state was
        // connected, so the new attempt starts from empty fields.
        disconnect();

        // The counter increases only after all the skip checks, so skipped calls do not use up an
        // attempt number.
        int attempt = ++connectAttempts;
        lastConnectAttemptMs = System.currentTimeMillis();

        BleHub hub = getBleHub();
        BleConnection connection;
        BluetoothDevice remoteDevice;
        // An empty MAC skips the lookup. A non-empty one must be a valid address, because
        // getRemoteDevice throws IllegalArgumentException otherwise.
        if (!TextUtils.isEmpty(mac)
                && (remoteDevice = ((AdapterHolder) hub.third).adapter.getRemoteDevice(mac)) != null) {
            Context context = Globals.appContext;
            // Each attempt builds a new packet buffer, command writer and dispatcher, so nothing
            // parsed on an earlier link carries over.
            connection = new BleConnection();
            GattCallback callback = new GattCallback();
            PacketBuffer buffer = new PacketBuffer();
            buffer.active = false;
            callback.buffer = buffer;
            callback.writer = new CommandWriter();
            callback.parser = new WatchCommandDispatcher();
            callback.ready = false;
            connection.callback = callback;
            connection.device = remoteDevice;
            connection.manager = (BluetoothManager) hub.second;
            // Connector slots: first holds the context, second the device, third a new
            // TransferHelper that becomes the session below.
            BleHub connector = new BleHub(5);
            connector.third = new TransferHelper(1);
            connector.first = context;
            connector.second = remoteDevice;
            connection.connector = connector;
        } else {
            connection = null;
        }
        // The field is replaced even with null, so a failed build leaves no connection behind.
        this.bleConnection = connection;

        // Reached for an empty MAC string, or when getRemoteDevice returned null.
        if (this.bleConnection == null) { report("_connectError", "getBleDevice returned null"); return; }
        // Stored before the GATT call, so Globals.lastMac holds the last MAC attempted even if
        // connecting then fails.
        Globals.lastMac = this.bleConnection.device.getAddress();

        BleHub connector = this.bleConnection.connector;
        GattCallback conn = this.bleConnection.callback;
        // autoConnect false makes a direct connection attempt, and TRANSPORT_LE asks for a
        // low-energy link on dual-mode devices. The returned BluetoothGatt is kept in the shared
        // GattConnection, and disconnect() reads it back from there.
        BluetoothGatt gatt = ((BluetoothDevice) connector.second).connectGatt((Context) connector.first, false, conn, BluetoothDevice.TRANSPORT_LE);
        // GattConnection.instance is shared, so each new attempt overwrites the BluetoothGatt
        // stored by the one before.
        GattConnection record = GattConnection.instance;
        record.gatt = gatt;
        // The TransferHelper is tied to this attempt's callback and parser, and the shared
        // Dispatcher gets the new writer, before the helper is published.
        TransferHelper client = (TransferHelper) connector.third;
        client.primary = conn;
        CommandWriter writer = conn.writer;
        client.quaternary = conn.parser;
        Dispatcher.instance.writer = writer;
        // From here runWithTimeout accepts commands, even though the link has not reported
        // connected yet.
        this.session = client;
        sharedSession = client;
        (conn.stateListener = new ConnectionStateListener(this, attempt)).onConnectionStateChanged(BluetoothProfile.STATE_CONNECTING);

        // connectGatt has already started connecting. The result of calling connect on the same
        // BluetoothGatt only tells whether that call was accepted, not whether the link is up.
        BluetoothGatt connectedGatt = record.gatt;
        boolean gattConnectCalled = connectedGatt != null && connectedGatt.connect();
        report("_connectCalled", String.valueOf(gattConnectCalled));

        // Batas waktu koneksi 3 detik.
        if (this.connectTimeout != null) this.mainHandler.removeCallbacks(this.connectTimeout);
        // Only the latest attempt's timeout task stays pending. An earlier one is removed first.
        this.connectTimeout = null;
        // The start time is taken on the uptime clock, which pauses in deep sleep, unlike the wall
        // clock used for lastConnectAttemptMs.
        long startedAt = SystemClock.uptimeMillis();
        this.connectTimeout = new RepeatingTask(this, startedAt);
        // The first run of the task comes 3000 ms after the attempt starts.
        this.mainHandler.postDelayed(this.connectTimeout, 3000L);
    }

    /**
     * Removes the entry and unposts it. An unknown name does nothing.
     */
    public final void cancelTimeout(String command) {
        Runnable pending = this.pendingTimeouts.remove(command);
        if (pending != null) {
            this.mainHandler.removeCallbacks(pending);
        }
    }

    public final void report(String type, final String info) {
        // Every event first cancels the watchdog with the same name, so any event type also acts
        // as the reply to the command armed under that name. Example: a heartRateSeries event ends
        // the watchdog of queryTodayHeartRate.
        cancelTimeout(type);
        // Delivery is posted rather than direct, so the event task runs later on the main thread,
        // in posting order, after the current method returns.
        mainHandler.post(new EventOrPlayerStateTask(this, type, info, 3));
    }

    public final boolean isNotificationAccessGranted() {
        // The setting holds the enabled listener components as one flattened string. Access counts
        // as granted when this package name appears anywhere in it, and a missing setting means
        // not granted.
        String flat = Settings.Secure.getString(appContext.getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(appContext.getPackageName());
    }

    /**
     * Both fields are cleared before stop and release, and each call has its own try, so a failing
     * stop still lets release run.
     */
    public final void stopBroadcast() {
        MediaPlayer player = this.siaranPlayer;
        this.siaranPlayer = null;
        this.playingId = null;
        if (player != null) {
            try {
                player.stop();
            } catch (Throwable ignored) {
            }
            try {
                player.release();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * With an activity the intent starts in that activity's task. Without one it starts from the
     * application context, which needs FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's
     * own intent object.
     */
    public final void startSettingsActivity(Intent settings) {
        Activity current = this.activity;
        if (current != null) {
            current.startActivity(settings);
            return;
        }
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(settings);
    }

    /** Kumpulkan tanda-hidup ponsel (baterai, jaringan, GPS, Bluetooth, penyimpanan, model). */
    public final HashMap<String, Object> getPhoneHealth() {
        Context ctx = this.appContext;
        HashMap<String, Object> health = new HashMap<>();
        // Each probe has its own try, so a failing service only leaves out its own keys and the
        // map is still returned.
        try {
            BatteryManager bm = (BatteryManager) ctx.getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                int level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                // Values outside 0..100 are left out, such as Integer.MIN_VALUE for an unsupported
                // property.
                if (level >= 0 && level <= 100) health.put("batteryPercent", level);
                health.put("charging", bm.isCharging());
            }
        } catch (RuntimeException ignored) {}
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            String type = "none";
            if (cm != null) {
                Network active = cm.getActiveNetwork();
                NetworkCapabilities nc = active == null ? null : cm.getNetworkCapabilities(active);
                // Wi-Fi is chosen over cellular when both transports are present. A network with
                // neither is other, and no active network leaves none.
                if (nc != null) type = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "wifi"
                        : nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "cellular" : "other";
            }
            health.put("networkType", type);
        } catch (RuntimeException ignored) {}
        try {
            LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            // gpsEnabled is true when either the GPS or the network location provider is on.
            if (lm != null) health.put("gpsEnabled", lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        } catch (RuntimeException ignored) {}
        try {
            BluetoothAdapter bta = ((AdapterHolder) getBleHub().third).adapter;
            health.put("bluetoothEnabled", bta != null && bta.isEnabled());
        } catch (RuntimeException ignored) {}
        try {
            StatFs sf = new StatFs(ctx.getFilesDir().getAbsolutePath());
            // Whole megabytes, rounded down. Example: 1572864000 available bytes give 1500.
            health.put("storageFreeMb", (int) (sf.getAvailableBytes() / (1024 * 1024)));
        } catch (RuntimeException ignored) {}
        try {
            health.put("phoneManufacturer", Build.MANUFACTURER);
            health.put("phoneModel", Build.MODEL);
            health.put("androidRelease", Build.VERSION.RELEASE);
            health.put("androidSdk", Build.VERSION.SDK_INT);
        } catch (RuntimeException ignored) {}
        // Zona waktu & bahasa.
        try {
            TimeZone tz = TimeZone.getDefault();
            // Uses the offset at the current instant, so daylight saving is included. Example: a
            // UTC+7 zone gives 25200000 ms / 60000 = 420.
            health.put("timezoneOffsetMinutes", tz.getOffset(System.currentTimeMillis()) / 60000);
            health.put("locale", Locale.getDefault().toLanguageTag());
        } catch (RuntimeException ignored) {}
        // Mode hemat daya OS (Power Save / Doze).
        try {
            // powerSaveMode and deviceIdleMode are reported separately, because idle mode can be
            // on while power save is off.
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                health.put("powerSaveMode", pm.isPowerSaveMode());
                health.put("deviceIdleMode", pm.isDeviceIdleMode());
            }
        } catch (RuntimeException ignored) {}
        // Kualitas sinyal: Wi-Fi kalau tersambung Wi-Fi, selain itu seluler.
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network net = cm == null ? null : cm.getActiveNetwork();
            NetworkCapabilities nc = net == null ? null : cm.getNetworkCapabilities(net);
            // Wi-Fi strength is read from NetworkCapabilities.getSignalStrength, which exists from
            // API 29.
            if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int rssi = nc.getSignalStrength();
                // Integer.MIN_VALUE means no strength is known, so neither signal key is added.
                if (rssi != Integer.MIN_VALUE) {
                    health.put("signalDbm", rssi);
                    health.put("signalType", "wifi");
                }
                // On Wi-Fi with API 29 or later the method returns here, so cellular data is not
                // added even when Wi-Fi gave no strength.
                return health;
            }
        } catch (RuntimeException ignored) {}
        // TelephonyManager.getSignalStrength exists from API 28, so below that no signal keys are
        // set for cellular.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                SignalStrength ss = tm == null ? null : tm.getSignalStrength();
                if (ss != null) {
                    health.put("signalType", "cellular");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        health.put("signalLevel", ss.getLevel()); // 0..4
                        List<CellSignalStrength> css = ss.getCellSignalStrengths();
                        if (css != null && !css.isEmpty()) {
                            int dbm = css.get(0).getDbm();
                            // Integer.MAX_VALUE marks an unavailable reading. Only negative dBm
                            // values from the first listed cell are kept.
                            if (dbm != Integer.MAX_VALUE && dbm < 0) health.put("signalDbm", dbm);
                        }
                    }
                }
            } catch (RuntimeException ignored) {}
        }
        return health;
    }

    /**
     * Watch commands pass an event name to runWithDefaultTimeout, and that name may differ from
     * the method name. Phone-side cases answer result directly. putarSiaran, posisiSiaran and
     * bluetoothAudioState hand result to a posted task or callback instead.
     */
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "queryLast24HourTemp":
                // The reply must arrive as a temperatureSeries event to end this watchdog, not as
                // queryLast24HourTemp.
                runWithDefaultTimeout("temperatureSeries", result, new MeasureAction(this, 12));
                break;
            case "startScan":
                startBleScan(result);
                break;
            case "queryCaloriesCategory":
                // caloriesCategorySeries, not the method name, ends this watchdog.
                runWithDefaultTimeout("caloriesCategorySeries", result, new CallAction(this, call, 5));
                break;
            case "querySedentaryReminder":
                runWithDefaultTimeout("querySedentaryReminder", result, new SessionAction(this, 13));
                break;
            case "getNotificationSettings": {
                // Reads the relay settings written by setNotificationPackages and
                // setNotificationMaster. Defaults are master off and no packages.
                SharedPreferences prefs = appContext.getSharedPreferences("notif_relay", Context.MODE_PRIVATE);
                HashMap<String, Object> map = new HashMap<>();
                map.put("master", prefs.getBoolean("master_enabled", false));
                // Copied into a new list because a List is what gets sent back, and the set from
                // getStringSet must not be modified.
                map.put("packages", new ArrayList<>(prefs.getStringSet("enabled_packages", new HashSet<>())));
                map.put("accessGranted", isNotificationAccessGranted());
                result.success(map);
                break;
            }
            case "sendGoalSteps":
                runWithDefaultTimeout("sendGoalSteps", result, new SettingCallAction(this, call, 3));
                break;
            case "queryTimingMeasureHeartRate":
                runWithDefaultTimeout("queryTimingMeasureHeartRate", result, new DeviceAction(this, 17));
                break;
            case "exitCameraView":
                runWithDefaultTimeout("exitCameraView", result, new WatchAction(this, 4));
                break;
            case "queryWatchFaceLayout":
                runWithDefaultTimeout("queryWatchFaceLayout", result, new DeviceAction(this, 22));
                break;
            case "queryTapToWakeState":
                runWithDefaultTimeout("queryTapToWakeState", result, new DeviceAction(this, 3));
                break;
            case "queryLastDynamicRate":
                // Shares heartRateSeries with queryHistoryTimingHeartRate and queryTodayHeartRate.
                // Calling one of these replaces another's pending watchdog.
                runWithDefaultTimeout("heartRateSeries", result, new CallAction(this, call, 7));
                break;
            case "sendDoNotDistrubTime":
                runWithDefaultTimeout("sendDoNotDistrubTime", result, new CallAction(this, call, 28));
                break;
            case "enableContinueBloodPressure":
                runWithDefaultTimeout("enableContinueBloodPressure", result, new MeasureAction(this, 1));
                break;
            case "disableContinueBloodPressure":
                runWithDefaultTimeout("disableContinueBloodPressure", result, new MeasureAction(this, 2));
                break;
            case "queryDeviceSupportFunction":
                runWithDefaultTimeout("queryDeviceSupportFunction", result, new MeasureAction(this, 15));
                break;
            case "queryMuslimSavedName":
                runWithDefaultTimeout("queryMuslimSavedName", result, new WatchAction(this, 12));
                break;
            case "clearPillReminder":
                runWithDefaultTimeout("clearPillReminder", result, new SessionAction(this, 19));
                break;
            case "stopMeasureNewHrv":
                runWithDefaultTimeout("stopMeasureNewHrv", result, new SessionAction(this, 2));
                break;
            case "sendWorldClock":
                runWithDefaultTimeout("sendWorldClock", result, new CallAction(this, call, 9));
                break;
            case "sendFutureWeather":
                runWithDefaultTimeout("sendFutureWeather", result, new SettingCallAction(this, call, 12));
                break;
            case "queryVibrationStrength":
                runWithDefaultTimeout("queryVibrationStrength", result, new DeviceAction(this, 2));
                break;
            case "queryDoNotDistrubTime":
                runWithDefaultTimeout("queryDoNotDistrubTime", result, new DeviceAction(this, 0));
                break;
            case "queryDailyGoals":
                runWithDefaultTimeout("queryDailyGoals", result, new DeviceAction(this, 6));
                break;
            case "sendJieliWatchFaceId":
                runWithDefaultTimeout("sendJieliWatchFaceId", result, new SettingCallAction(this, call, 19));
                break;
            case "tampilkanNotifikasi":
                try {
                    String channel = (String) call.argument("channel");
                    String channelId = channel != null ? channel : "swhalal_alert";
                    // Defaults: channel swhalal_alert, id 1, empty title and text. An id that is
                    // not an Integer throws inside the try and becomes NOTIFIKASI_GAGAL.
                    int id = getIntArg(call, "id", 1);
                    String title = (String) call.argument("judul");
                    showNotification(channelId, id, title == null ? "" : title, getStringArg(call, "isi", ""));
                    result.success(Boolean.TRUE);
                } catch (Throwable e) {
                    result.error("NOTIFIKASI_GAGAL", String.valueOf(e.getMessage()), null);
                }
                break;
            case "stopMeasureStress":
                runWithDefaultTimeout("stopMeasureStress", result, new MeasureAction(this, 18));
                break;
            case "stopFindPhone":
                runWithDefaultTimeout("stopFindPhone", result, new DeviceAction(this, 15));
                break;
            case "naikkanFgsKeLokasi": {
                Context context = this.appContext;
                // The service is restarted only when it is running without location. The reply
                // reads hasLocation right after start returns.
                if (!WatchForegroundService.hasLocation && WatchForegroundService.running) {
                    WatchForegroundService.start(context);
                }
                result.success(WatchForegroundService.hasLocation);
                break;
            }
            case "enableTimingBreathRate":
                runWithDefaultTimeout("enableTimingBreathRate", result, new SessionAction(this, 10));
                break;
            case "sendBrightness":
                runWithDefaultTimeout("sendBrightness", result, new CallAction(this, call, 22));
                break;
            case "startMeasureBloodOxygen":
                runWithDefaultTimeout("startMeasureBloodOxygen", result, new MeasureAction(this, 4));
                break;
            case "queryWatchFaceList":
                runWithDefaultTimeout("queryWatchFaceList", result, new DeviceAction(this, 26));
                break;
            case "sendDrinkWaterReminder":
                runWithDefaultTimeout("sendDrinkWaterReminder", result, new CallAction(this, call, 20));
                break;
            case "phoneHealth":
                result.success(getPhoneHealth());
                break;
            case "queryHistoryHeartRate":
                runWithDefaultTimeout("queryHistoryHeartRate", result, new DeviceAction(this, 18));
                break;
            case "sendMuslimPrayerCalculationType":
                runWithDefaultTimeout("sendMuslimPrayerCalculationType", result, new SettingCallAction(this, call, 24));
                break;
            case "sendTimeSystem":
                runWithDefaultTimeout("sendTimeSystem", result, new CallAction(this, call, 25));
                break;
            case "queryDeviceLanguage":
                runWithDefaultTimeout("queryDeviceLanguage", result, new SessionAction(this, 28));
                break;
            case "queryOtherMessageState":
                runWithDefaultTimeout("queryOtherMessageState", result, new DeviceAction(this, 10));
                break;
            case "enableHrvMeasure":
                runWithDefaultTimeout("enableHrvMeasure", result, new CallAction(this, call, 14));
                break;
            case "sendSedentaryReminder":
                runWithDefaultTimeout("sendSedentaryReminder", result, new CallAction(this, call, 18));
                break;
            case "startBackgroundService":
                // The enabled flag is stored before the start is requested, and the call answers
                // true without waiting for the service.
                WatchForegroundService.setEnabled(appContext, true);
                WatchForegroundService.start(appContext);
                result.success(Boolean.TRUE);
                break;
            // Below API 29 background location is not a separate permission, so true is reported.
            case "punyaIzinLokasiLatar":
                result.success(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        || appContext.checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED);
                break;
            case "queryHrv":
                runWithDefaultTimeout("queryHrv", result, new CallAction(this, call, 13));
                break;
            case "deleteWorldClock":
                runWithDefaultTimeout("deleteWorldClock", result, new CallAction(this, call, 10));
                break;
            case "queryHistoryBloodOxygen":
                runWithDefaultTimeout("queryHistoryBloodOxygen", result, new MeasureAction(this, 6));
                break;
            case "sendDisplayTime":
                runWithDefaultTimeout("sendDisplayTime", result, new CallAction(this, call, 24));
                break;
            case "queryHistoryNapSleep":
                runWithDefaultTimeout("queryHistoryNapSleep", result, new SettingCallAction(this, call, 20));
                break;
            case "sendLocalCity":
                runWithDefaultTimeout("sendLocalCity", result, new SettingCallAction(this, call, 13));
                break;
            case "queryMessageList":
                runWithDefaultTimeout("queryMessageList", result, new DeviceAction(this, 11));
                break;
            case "openBluetoothSettings":
                startSettingsActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                result.success(null);
                break;
            case "sendVibrationStrength":
                runWithDefaultTimeout("sendVibrationStrength", result, new CallAction(this, call, 29));
                break;
            case "sendTempUnit":
                runWithDefaultTimeout("sendTempUnit", result, new SettingCallAction(this, call, 14));
                break;
            case "mintaIzinLokasiLatar": {
                // Answers a status string at once: sudah, tidak_ada_layar, minta_izin_depan_dulu,
                // buka_setelan or dialog. Below API 29 background location is not a separate
                // permission, so the answer is sudah.
                int sdk = Build.VERSION.SDK_INT;
                String status;
                if (sdk >= Build.VERSION_CODES.Q) {
                    Context context = this.appContext;
                    if (context.checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                        MainActivity current = this.activity;
                        if (current == null) {
                            status = "tidak_ada_layar";
                        } else if (context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                                && context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                            // Izin lokasi depan harus ada sebelum izin lokasi latar.
                            current.requestPermissions(
                                    new String[]{"android.permission.ACCESS_FINE_LOCATION",
                                            "android.permission.ACCESS_COARSE_LOCATION"}, 1003);
                            status = "minta_izin_depan_dulu";
                        } else if (sdk >= Build.VERSION_CODES.R) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Started from the application context with NEW_TASK, even though an
                            // activity exists in this branch.
                            context.startActivity(intent);
                            status = "buka_setelan";
                        } else {
                            current.requestPermissions(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 1004);
                            status = "dialog";
                        }
                    } else {
                        status = "sudah";
                    }
                } else {
                    status = "sudah";
                }
                result.success(status);
                break;
            }
            case "stopMeasureBloodOxygen":
                runWithDefaultTimeout("stopMeasureBloodOxygen", result, new MeasureAction(this, 5));
                break;
            case "querySosState":
                runWithDefaultTimeout("querySosState", result, new SessionAction(this, 12));
                break;
            case "requestNotificationPermission":
                // Below API 33 there is no runtime notification permission to ask for, so nothing
                // is asked and no notification_permission_result event follows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    MainActivity current = this.activity;
                    if (current != null) {
                        current.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1002);
                    }
                }
                result.success(null);
                break;
            case "queryMuslimPrayerCompensation":
                runWithDefaultTimeout("queryMuslimPrayerCompensation", result, new WatchAction(this, 13));
                break;
            case "sendMuslimPrayerCompensation":
                runWithDefaultTimeout("sendMuslimPrayerCompensation", result, new SettingCallAction(this, call, 22));
                break;
            case "sendJieliPhotoWatchFace":
                sendJieliPhotoWatchFace(call, result);
                break;
            case "queryGoalStep":
                runWithDefaultTimeout("queryGoalStep", result, new DeviceAction(this, 5));
                break;
            case "queryAllAlarm":
                runWithDefaultTimeout("queryAllAlarm", result, new DeviceAction(this, 7));
                break;
            case "queryJieliPhotoWatchFace":
                runWithDefaultTimeout("queryJieliPhotoWatchFace", result, new WatchAction(this, 1));
                break;
            case "deleteNewAlarm":
                runWithDefaultTimeout("deleteNewAlarm", result, new SettingCallAction(this, call, 8));
                break;
            case "queryFrimwareVersion":
                runWithDefaultTimeout("queryFrimwareVersion", result, new MeasureAction(this, 22));
                break;
            case "setNotificationPackages": {
                // A null list stores an empty set, which turns relay off for every package. apply
                // writes to disk asynchronously.
                List<String> list = (List<String>) call.argument("packages");
                appContext.getSharedPreferences("notif_relay", Context.MODE_PRIVATE)
                        .edit().putStringSet("enabled_packages", new HashSet<>(list == null ? new ArrayList<String>() : list)).apply();
                result.success(null);
                break;
            }
            case "sendDailyGoals":
                runWithDefaultTimeout("sendDailyGoals", result, new SettingCallAction(this, call, 4));
                break;
            case "enableSos":
                runWithDefaultTimeout("enableSos", result, new CallAction(this, call, 17));
                break;
            case "sendSedentaryReminderPeriod":
                runWithDefaultTimeout("sendSedentaryReminderPeriod", result, new CallAction(this, call, 19));
                break;
            case "sendMuslimTasbihSetting":
                runWithDefaultTimeout("sendMuslimTasbihSetting", result, new SettingCallAction(this, call, 26));
                break;
            case "sendOtherMessageState":
                runWithDefaultTimeout("sendOtherMessageState", result, new SettingCallAction(this, call, 10));
                break;
            case "queryMuslimTasbihSetting":
                runWithDefaultTimeout("queryMuslimTasbihSetting", result, new WatchAction(this, 11));
                break;
            case "startMeasureHrv":
                runWithDefaultTimeout("startMeasureHrv", result, new SessionAction(this, 3));
                break;
            case "queryMuslimSavedPrayers":
                runWithDefaultTimeout("queryMuslimSavedPrayers", result, new WatchAction(this, 6));
                break;
            case "queryMetricSystem":
                runWithDefaultTimeout("queryMetricSystem", result, new SessionAction(this, 14));
                break;
            case "startMeasureBloodPressure":
                runWithDefaultTimeout("startMeasureBloodPressure", result, new WatchAction(this, 15));
                break;
            case "queryLast24HourBloodPressure":
                runWithDefaultTimeout("bloodPressureSeries", result, new MeasureAction(this, 0));
                break;
            case "queryHandWashingReminderPeriod":
                runWithDefaultTimeout("queryHandWashingReminderPeriod", result, new SessionAction(this, 17));
                break;
            case "enterCameraView":
                runWithDefaultTimeout("enterCameraView", result, new WatchAction(this, 3));
                break;
            case "stopMeasureHrv":
                runWithDefaultTimeout("stopMeasureHrv", result, new SessionAction(this, 4));
                break;
            case "sendWatchFaceLayout":
                runWithDefaultTimeout("sendWatchFaceLayout", result, new SettingCallAction(this, call, 17));
                break;
            case "findDevice":
                runWithDefaultTimeout("findDevice", result, new DeviceAction(this, 27));
                break;
            case "queryContinueBloodPressureState":
                runWithDefaultTimeout("queryContinueBloodPressureState", result, new MeasureAction(this, 3));
                break;
            // The flag is cleared before stopService, so the call answers true whether or not the
            // service was running.
            case "stopBackgroundService": {
                WatchForegroundService.setEnabled(appContext, false);
                Context context = this.appContext;
                context.stopService(new Intent(context, WatchForegroundService.class));
                result.success(Boolean.TRUE);
                break;
            }
            // This set must match the ones used by startBleScan and requestPermissions.
            case "checkPermissions": {
                String[] need;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    need = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
                } else {
                    need = new String[]{"android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"};
                }
                boolean granted = true;
                for (String permission : need) {
                    if (appContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                result.success(granted);
                break;
            }
            case "shutDown":
                runWithDefaultTimeout("shutDown", result, new DeviceAction(this, 20));
                break;
            case "sendWatchFaceBackground":
                sendWatchFaceBackground(call, result);
                break;
            case "sendBatterySaving":
                runWithDefaultTimeout("sendBatterySaving", result, new SettingCallAction(this, call, 1));
                break;
            case "querySupportAi":
                runWithDefaultTimeout("querySupportAi", result, new MeasureAction(this, 25));
                break;
            case "disableTimingBreathRate":
                runWithDefaultTimeout("disableTimingBreathRate", result, new SessionAction(this, 11));
                break;
            case "queryHistoryBreathRate":
                runWithDefaultTimeout("queryHistoryBreathRate", result, new SessionAction(this, 7));
                break;
            case "queryAvailableStorage":
                runWithDefaultTimeout("queryAvailableStorage", result, new DeviceAction(this, 24));
                break;
            case "sendAlarm":
                runWithDefaultTimeout("sendAlarm", result, new SettingCallAction(this, call, 6));
                break;
            case "geserSiaran": {
                // Any numeric Dart value is accepted through Number. A missing ms becomes 0.
                Number number = (Number) call.argument("ms");
                int ms = number == null ? 0 : number.intValue();
                mainHandler.post(new SeekOrSystemUiTask(this, ms, 0));
                result.success(null);
                break;
            }
            case "queryTimingBreathRateState":
                runWithDefaultTimeout("queryTimingBreathRateState", result, new SessionAction(this, 9));
                break;
            case "startFindPhone":
                runWithDefaultTimeout("startFindPhone", result, new DeviceAction(this, 14));
                break;
            case "syncRemSleep":
                runWithDefaultTimeout("syncRemSleep", result, new WatchAction(this, 7));
                break;
            case "queryMuslimPrayerNotification":
                runWithDefaultTimeout("queryMuslimPrayerNotification", result, new WatchAction(this, 8));
                break;
            case "backgroundServiceState": {
                HashMap<String, Object> map = new HashMap<>();
                Context context = this.appContext;
                map.put("enabled", context.getSharedPreferences("watch_service", Context.MODE_PRIVATE).getBoolean("enabled", false));
                map.put("running", WatchForegroundService.running);
                // true below API 33, where posting notifications needs no runtime permission.
                map.put("notificationsAllowed",
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                                || appContext.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED);
                result.success(map);
                break;
            }
            case "sendUserInfo":
                runWithDefaultTimeout("sendUserInfo", result, new SettingCallAction(this, call, 2));
                break;
            case "sendMuslimPrayerNotification":
                runWithDefaultTimeout("sendMuslimPrayerNotification", result, new SettingCallAction(this, call, 23));
                break;
            case "queryHistorySleep":
                runWithDefaultTimeout("queryHistorySleep", result, new SettingCallAction(this, call, 5));
                break;
            case "startMeasureNewHrv":
                runWithDefaultTimeout("startMeasureNewHrv", result, new SessionAction(this, 1));
                break;
            case "stopPhoneAlarm": {
                stopAlarmSound();
                // The local sound stops first. The watch is told only when a session exists.
                TransferHelper current = this.session;
                if (current != null) {
                    try {
                        // Sent as a raw packet without a watchdog. Send errors are ignored, and
                        // the call answers null either way.
                        current.sendRaw(DebugLogger.buildPacket(98, new byte[]{(byte) 0xFF}));
                    } catch (Throwable ignored) {
                    }
                }
                result.success(null);
                break;
            }
            case "bluetoothState":
                result.success(getBluetoothState());
                break;
            case "foregroundServicePunyaLokasi":
                result.success(WatchForegroundService.hasLocation);
                break;
            case "queryHistoryStep":
                // The only command with a 15000 ms deadline instead of the default 5000 ms.
                runWithTimeout("queryHistoryStep", result, 15000L, new CallAction(this, call, 26));
                break;
            case "queryHrvMeasureCount":
                runWithDefaultTimeout("queryHrvMeasureCount", result, new CallAction(this, call, 12));
                break;
            case "queryJieliPhotoWatchFaceLayout":
                runWithDefaultTimeout("queryJieliPhotoWatchFaceLayout", result, new WatchAction(this, 0));
                break;
            case "openAppSettings":
                startSettingsActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + appContext.getPackageName())));
                result.success(null);
                break;
            case "requestIgnoreBatteryOptimizations": {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + appContext.getPackageName()));
                try {
                    startSettingsActivity(intent);
                } catch (Throwable t) {
                    startSettingsActivity(new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + appContext.getPackageName())));
                }
                result.success(null);
                break;
            }
            case "startMeasureStress":
                runWithDefaultTimeout("startMeasureStress", result, new MeasureAction(this, 17));
                break;
            case "queryTempUnit":
                runWithDefaultTimeout("queryTempUnit", result, new DeviceAction(this, 13));
                break;
            case "syncSleep":
                runWithDefaultTimeout("syncSleep", result, new DeviceAction(this, 1));
                break;
            case "disconnect":
                disconnect();
                result.success(null);
                break;
            case "setSdkLog":
                // A missing on argument switches logging on.
                DebugLogger.logEnabled = getBoolArg(call, "on", true);
                result.success(null);
                break;
            case "queryTimingBreathRate":
                runWithDefaultTimeout("breathRateSeries", result, new CallAction(this, call, 16));
                break;
            case "sendMuslimLocation":
                runWithDefaultTimeout("sendMuslimLocation", result, new SettingCallAction(this, call, 25));
                break;
            case "sendMessage":
                runWithDefaultTimeout("sendMessage", result, new SettingCallAction(this, call, 9));
                break;
            // Lists launcher activities, leaving out this app. A package with several launcher
            // activities appears once for each of them.
            case "listInstalledApps": {
                List<HashMap<String, String>> apps = new ArrayList<>();
                PackageManager pm = appContext.getPackageManager();
                Intent launcher = new Intent(Intent.ACTION_MAIN, null);
                launcher.addCategory(Intent.CATEGORY_LAUNCHER);
                for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) {
                    ActivityInfo activityInfo = ri.activityInfo;
                    if (activityInfo == null) continue;
                    String pkg = activityInfo.packageName;
                    // packageName comes from the resolved activity, so the comparison is exact and
                    // case-sensitive.
                    if (pkg.equals(appContext.getPackageName())) continue;
                    HashMap<String, String> one = new HashMap<>();
                    one.put("package", pkg);
                    one.put("name", String.valueOf(ri.loadLabel(pm)));
                    apps.add(one);
                }
                apps.sort(new AppNameComparator(1));
                result.success(apps);
                break;
            }
            case "resetWorldClockList":
                runWithDefaultTimeout("resetWorldClockList", result, new CallAction(this, call, 11));
                break;
            case "queryHrvMeasureInterval":
                runWithDefaultTimeout("queryHrvMeasureInterval", result, new SessionAction(this, 5));
                break;
            case "sendMuslimNameState":
                runWithDefaultTimeout("sendMuslimNameState", result, new SettingCallAction(this, call, 27));
                break;
            case "setNotificationMaster":
                appContext.getSharedPreferences("notif_relay", Context.MODE_PRIVATE)
                        .edit().putBoolean("master_enabled", getBoolArg(call, "enabled", false)).apply();
                result.success(null);
                break;
            case "connectionStatus": {
                HashMap<String, Object> map = new HashMap<>();
                map.put("connected", isWatchConnected());
                BleConnection connection = this.bleConnection;
                // mac comes from bleConnection, so it can be set while connected is false during
                // an attempt.
                map.put("mac", connection == null ? null : connection.device.getAddress());
                result.success(map);
                break;
            }
            case "queryHistoryTimingHeartRate":
                runWithDefaultTimeout("heartRateSeries", result, new SettingCallAction(this, call, 29));
                break;
            case "disableTimingMeasureBloodOxygen":
                runWithDefaultTimeout("disableTimingMeasureBloodOxygen", result, new MeasureAction(this, 9));
                break;
            case "connect": {
                // result is answered as soon as connect returns. The outcome arrives as
                // connection_state or as an event whose name starts with _connect.
                String mac = (String) call.argument("mac");
                connect(mac);
                result.success(null);
                break;
            }
            case "enableTimingMeasureBloodOxygen":
                runWithDefaultTimeout("enableTimingMeasureBloodOxygen", result, new CallAction(this, call, 1));
                break;
            case "querySupportDeviceRename":
                runWithDefaultTimeout("querySupportDeviceRename", result, new MeasureAction(this, 26));
                break;
            case "queryDeviceBattery":
                runWithDefaultTimeout("queryDeviceBattery", result, new SessionAction(this, 0));
                break;
            case "removeBond":
                runWithDefaultTimeout("removeBond", result, new MeasureAction(this, 23));
                break;
            case "stopMeasureBloodPressure":
                runWithDefaultTimeout("stopMeasureBloodPressure", result, new WatchAction(this, 16));
                break;
            case "querySupportWorldClock":
                runWithDefaultTimeout("querySupportWorldClock", result, new MeasureAction(this, 24));
                break;
            case "enableTimingMeasureTemp":
                runWithDefaultTimeout("enableTimingMeasureTemp", result, new MeasureAction(this, 13));
                break;
            case "queryQuickView":
                runWithDefaultTimeout("queryQuickView", result, new CallbackRegisterTask(this));
                break;
            case "sendDisplayWatchFace":
                runWithDefaultTimeout("sendDisplayWatchFace", result, new SettingCallAction(this, call, 16));
                break;
            case "queryJieliWatchFaceInfo":
                runWithDefaultTimeout("queryJieliWatchFaceInfo", result, new WatchAction(this, 2));
                break;
            case "startMeasureTemp":
                runWithDefaultTimeout("startMeasureTemp", result, new MeasureAction(this, 10));
                break;
            case "queryTodayHeartRate":
                runWithDefaultTimeout("heartRateSeries", result, new SettingCallAction(this, call, 28));
                break;
            case "queryBatterySaving":
                runWithDefaultTimeout("queryBatterySaving", result, new DeviceAction(this, 4));
                break;
            case "getProtocolVersion":
                // protocolVersion is read from the shared GattConnection only while a session
                // exists, otherwise the answer is null.
                result.success(this.session == null ? null : GattConnection.instance.protocolVersion);
                break;
            case "queryDrinkWaterReminderPeriod":
                runWithDefaultTimeout("queryDrinkWaterReminderPeriod", result, new SessionAction(this, 16));
                break;
            case "queryHistoryNewHrv":
                runWithDefaultTimeout("queryHistoryNewHrv", result, new MeasureAction(this, 28));
                break;
            case "querySupportNewHrv":
                runWithDefaultTimeout("querySupportNewHrv", result, new MeasureAction(this, 27));
                break;
            case "querySupportWatchFace":
                runWithDefaultTimeout("querySupportWatchFace", result, new DeviceAction(this, 25));
                break;
            case "sendTapToWakeState":
                runWithDefaultTimeout("sendTapToWakeState", result, new SettingCallAction(this, call, 0));
                break;
            case "queryUIVersionCode":
                runWithDefaultTimeout("queryUIVersionCode", result, new WatchAction(this, 14));
                break;
            case "queryDisplayWatchFace":
                runWithDefaultTimeout("queryDisplayWatchFace", result, new DeviceAction(this, 21));
                break;
            case "queryAllNewAlarm":
                runWithDefaultTimeout("queryAllNewAlarm", result, new DeviceAction(this, 8));
                break;
            case "openNotificationAccessSettings":
                startSettingsActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                result.success(null);
                break;
            case "queryHistoryStress":
                runWithDefaultTimeout("queryHistoryStress", result, new MeasureAction(this, 19));
                break;
            case "queryPhotoWatchFaceAvailableSize":
                runWithDefaultTimeout("queryPhotoWatchFaceAvailableSize", result, new DeviceAction(this, 28));
                break;
            case "sendQuickView":
                runWithDefaultTimeout("sendQuickView", result, new CallAction(this, call, 27));
                break;
            case "querySupportStress":
                runWithDefaultTimeout("querySupportStress", result, new MeasureAction(this, 16));
                break;
            case "queryWorldClock":
                runWithDefaultTimeout("queryWorldClock", result, new CallAction(this, call, 8));
                break;
            case "queryMuslimPrayerCalculationType":
                runWithDefaultTimeout("queryMuslimPrayerCalculationType", result, new WatchAction(this, 10));
                break;
            case "sendMuslimPrayersState":
                runWithDefaultTimeout("sendMuslimPrayersState", result, new SettingCallAction(this, call, 21));
                break;
            case "sendHandWashingReminder":
                runWithDefaultTimeout("sendHandWashingReminder", result, new CallAction(this, call, 21));
                break;
            case "disableTimingStress":
                runWithDefaultTimeout("disableTimingStress", result, new MeasureAction(this, 21));
                break;
            case "deleteAllNewAlarm":
                runWithDefaultTimeout("deleteAllNewAlarm", result, new DeviceAction(this, 9));
                break;
            case "queryTimingStress":
                runWithDefaultTimeout("stressSeries", result, new CallAction(this, call, 3));
                break;
            case "queryDisplayTime":
                runWithDefaultTimeout("queryDisplayTime", result, new SessionAction(this, 21));
                break;
            case "bluetoothAudioState": {
                String mac = (String) call.argument("mac");
                // map starts with media and call set to unknown. The same map is filled by
                // HeadsetStateListener and answered by AudioStateAnswer.
                HashMap<String, Object> map = new HashMap<>();
                map.put("mac", mac);
                map.put("media", "unknown");
                map.put("call", "unknown");
                Context context = this.appContext;
                BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
                // A missing manager or adapter, or a null or empty MAC, answers at once with the
                // unknown values.
                if (adapter != null && mac != null && !mac.isEmpty()) {
                    // Upper-cased because Android reports Bluetooth addresses in upper case.
                    String upperMac = mac.toUpperCase(Locale.US);
                    AtomicBoolean answered = new AtomicBoolean(false);
                    AtomicInteger remaining = new AtomicInteger(2);
                    AudioStateAnswer finish = new AudioStateAnswer(this, answered, result, map, 2);
                    HeadsetStateListener listener = new HeadsetStateListener(upperMac, map, adapter, remaining, finish);
                    boolean a2dpProxy = adapter.getProfileProxy(context, listener, BluetoothProfile.A2DP);
                    boolean headsetProxy = adapter.getProfileProxy(context, listener, BluetoothProfile.HEADSET);
                    // A proxy request that returns false never calls back, so it is removed from
                    // the count of proxies still expected.
                    if (!a2dpProxy) {
                        remaining.decrementAndGet();
                    }
                    if (!headsetProxy) {
                        remaining.decrementAndGet();
                    }
                    // When both requests failed, finish runs now and no timer is posted.
                    if (remaining.get() <= 0) {
                        finish.run();
                        break;
                    }
                    // Jawab juga kalau proxy tidak merespons dalam 2,5 detik.
                    mainHandler.postDelayed(finish, 2500L);
                    break;
                }
                result.success(map);
                break;
            }
            case "enableTimingStress":
                runWithDefaultTimeout("enableTimingStress", result, new MeasureAction(this, 20));
                break;
            case "queryMovementHeartRate":
                runWithDefaultTimeout("queryMovementHeartRate", result, new WatchAction(this, 5));
                break;
            // Uses the same permission set as startBleScan and checkPermissions. The outcome
            // arrives as "permission_result" through onRequestPermissionsResult with code 1001, or
            // as "no_activity" at once when there is no activity.
            case "requestPermissions": {
                MainActivity mainActivity = this.activity;
                if (mainActivity == null) {
                    report("permission_result", "no_activity");
                } else {
                    mainActivity.requestPermissions(
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                    ? new String[]{"android.permission.BLUETOOTH_SCAN",
                                            "android.permission.BLUETOOTH_CONNECT"}
                                    : new String[]{"android.permission.ACCESS_FINE_LOCATION",
                                            "android.permission.ACCESS_COARSE_LOCATION"}, 1001);
                }
                result.success(null);
                break;
            }
            case "testPhoneAlarm": {
                // PhoneAlarmTask runs later on the main thread, and result is answered before it
                // runs.
                this.mainHandler.post(new PhoneAlarmTask(6, this));
                result.success(null);
                break;
            }
            case "readDeviceRssi":
                runWithDefaultTimeout("readDeviceRssi", result, new DeviceAction(this, 19));
                break;
            case "queryDeviceVersion":
                runWithDefaultTimeout("queryDeviceVersion", result, new WatchAction(this, 9));
                break;
            case "queryBrightness":
                runWithDefaultTimeout("queryBrightness", result, new SessionAction(this, 20));
                break;
            case "sendJieliPhotoWatchFaceLayout":
                runWithDefaultTimeout("sendJieliPhotoWatchFaceLayout", result, new SettingCallAction(this, call, 18));
                break;
            case "sendNewAlarm":
                runWithDefaultTimeout("sendNewAlarm", result, new SettingCallAction(this, call, 7));
                break;
            case "posisiSiaran": {
                String macJam = (String) call.argument("macJam");
                // result is handed to the posted task, which answers it on the main thread.
                // Nothing answers it here.
                mainHandler.post(new EventOrPlayerStateTask(this, result, macJam, 4));
                break;
            }
            case "sendMetricSystem":
                runWithDefaultTimeout("sendMetricSystem", result, new CallAction(this, call, 15));
                break;
            case "syncStep":
                runWithDefaultTimeout("syncStep", result, new SessionAction(this, 15));
                break;
            case "syncTime":
                runWithDefaultTimeout("syncTime", result, new SessionAction(this, 8));
                break;
            case "queryDistanceCategory":
                runWithDefaultTimeout("distanceCategorySeries", result, new CallAction(this, call, 6));
                break;
            case "startMeasureOnceHeartRate":
                runWithDefaultTimeout("startMeasureOnceHeartRate", result, new DeviceAction(this, 12));
                break;
            case "queryHistoryBloodPressure":
                runWithDefaultTimeout("queryHistoryBloodPressure", result, new WatchAction(this, 17));
                break;
            case "queryDeviceInfo":
                runWithDefaultTimeout("queryDeviceInfo", result, new MeasureAction(this, 7));
                break;
            case "cancelScan": {
                // Acts only when startBleScan has installed a callback. It clears the shared stop
                // timer, stops the scan and passes the collected results to the ScanAnswer that
                // startBleScan created.
                DeviceFoundCallback callback = (DeviceFoundCallback) ((Scanner) getBleHub().first).callback;
                if (callback != null) {
                    Scanner scanner = callback.scanner;
                    DeviceFoundCallback.timeoutHandler.removeCallbacksAndMessages(null);
                    ((BluetoothAdapter) scanner.adapter).stopLeScan(callback);
                    // The scanner is read again from the callback so that the same instance
                    // supplies both the listener and the results.
                    Scanner owner = callback.scanner;
                    ((ScanAnswer) owner.listener).answer(owner.results);
                }
                result.success(null);
                break;
            }
            case "queryPillReminder":
                runWithDefaultTimeout("queryPillReminder", result, new SessionAction(this, 18));
                break;
            case "queryTimeSystem":
                runWithDefaultTimeout("queryTimeSystem", result, new MeasureAction(this, 29));
                break;
            case "queryLast24HourBloodOxygen":
                runWithDefaultTimeout("bloodOxygenSeries", result, new MeasureAction(this, 8));
                break;
            case "queryTimingMeasureTemp":
                runWithDefaultTimeout("queryTimingMeasureTemp", result, new CallAction(this, call, 2));
                break;
            case "abortWatchFaceBackground":
                runWithDefaultTimeout("abortWatchFaceBackground", result, new DeviceAction(this, 23));
                break;
            case "stopMeasureTemp":
                runWithDefaultTimeout("stopMeasureTemp", result, new MeasureAction(this, 11));
                break;
            case "sendTodayWeather":
                runWithDefaultTimeout("sendTodayWeather", result, new SettingCallAction(this, call, 11));
                break;
            case "queryStepsCategory":
                runWithDefaultTimeout("stepsCategorySeries", result, new CallAction(this, call, 4));
                break;
            // Plays a local audio file on the main thread, where PlaybackTask answers result. A
            // missing path or file answers at once with diputar false and alasan
            // "berkas_tidak_ada".
            case "putarSiaran": {
                String id = (String) call.argument("id");
                String path = (String) call.argument("path");
                String macJam = (String) call.argument("macJam");
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", id);
                // The file must exist at call time. A null path is treated like a missing file.
                if (path != null && new File(path).exists()) {
                    AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                    // Tidak diputar kalau ponsel dalam mode senyap atau getar.
                    if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                        map.put("diputar", Boolean.FALSE);
                        map.put("alasan", "senyap");
                        result.success(map);
                        break;
                    }
                    // result and map go to PlaybackTask. This path does not answer result here.
                    mainHandler.post(new PlaybackTask(this, path, id, audioManager, macJam, map, result));
                    break;
                }
                map.put("diputar", Boolean.FALSE);
                map.put("alasan", "berkas_tidak_ada");
                result.success(map);
                break;
            }
            case "hentikanSiaran":
                stopBroadcast();
                result.success(null);
                break;
            case "sendDeviceLanguage":
                runWithDefaultTimeout("sendDeviceLanguage", result, new CallAction(this, call, 23));
                break;
            case "enableTimingMeasureHeartRate":
                runWithDefaultTimeout("enableTimingMeasureHeartRate", result, new SettingCallAction(this, call, 15));
                break;
            case "queryTimingBloodOxygen":
                runWithDefaultTimeout("bloodOxygenSeries", result, new CallAction(this, call, 0));
                break;
            case "negaraJaringan": {
                // Defaults: empty network and SIM country codes and roaming false, which are kept
                // when there is no TelephonyManager.
                HashMap<String, Object> map = new HashMap<>();
                map.put("network", "");
                map.put("sim", "");
                map.put("roaming", Boolean.FALSE);
                try {
                    TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        String networkCountryIso = tm.getNetworkCountryIso();
                        String simCountryIso = tm.getSimCountryIso();
                        map.put("network",
                                networkCountryIso == null ? "" : networkCountryIso.toLowerCase(Locale.ROOT).trim());
                        map.put("sim", simCountryIso != null ? simCountryIso.toLowerCase(Locale.ROOT).trim() : "");
                        map.put("roaming", tm.isNetworkRoaming());
                    }
                } catch (Throwable e) {
                    // An exception adds error but still answers success with whatever was filled
                    // in before it.
                    map.put("error", String.valueOf(e.getMessage()));
                }
                result.success(map);
                break;
            }
            case "isIgnoringBatteryOptimizations": {
                PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                // true only when the system exempts this package from battery optimisation. A
                // missing PowerManager gives false.
                result.success(powerManager != null && powerManager.isIgnoringBatteryOptimizations(appContext.getPackageName()));
                break;
            }
            case "queryPhotoWatchFaceInfo":
                runWithDefaultTimeout("queryPhotoWatchFaceInfo", result, new DeviceAction(this, 29));
                break;
            case "disableHrvMeasure":
                runWithDefaultTimeout("disableHrvMeasure", result, new SessionAction(this, 6));
                break;
            case "disableTimingMeasureHeartRate":
                runWithDefaultTimeout("disableTimingMeasureHeartRate", result, new DeviceAction(this, 16));
                break;
            case "siaranSedangDiputar":
                // null when nothing is playing.
                result.success(this.playingId);
                break;
            case "disableTimingMeasureTemp":
                runWithDefaultTimeout("disableTimingMeasureTemp", result, new MeasureAction(this, 14));
                break;
            // Only a running service gets the update. From API 26 it goes through
            // NotificationChannels.startForegroundService. Failures are ignored, and result is always null.
            case "updateBackgroundStatus": {
                Context context = this.appContext;
                String title = (String) call.argument("title");
                String text = (String) call.argument("text");
                // When the service is not running nothing is sent, and the call answers null in
                // the same way.
                if (WatchForegroundService.running) {
                    Intent intent = new Intent(context, WatchForegroundService.class);
                    intent.setAction("id.co.cyvafen.flutter_sw_halal.UPDATE_STATUS");
                    intent.putExtra("title", title);
                    intent.putExtra("text", text);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannels.startForegroundService(context, intent);
                        } else {
                            context.startService(intent);
                        }
                    } catch (Throwable ignored) {
                    }
                }
                result.success(null);
                break;
            }
            // Unknown method names get result.notImplemented().
            default:
                result.notImplemented();
        }
    }

    /**
     * With no session and no connection it only clears fields and updates the reported state. The
     * GATT close is scheduled, not run here, while the fields are cleared at once, so new commands
     * get NOT_CONNECTED straight away.
     */
    public final void disconnect() {
        // The pending connect timeout is removed first, so it cannot fire for a link that is being
        // dropped.
        if (this.connectTimeout != null) {
            this.mainHandler.removeCallbacks(this.connectTimeout);
        }
        this.connectTimeout = null;
        TransferHelper closingSession = this.session;
        BleConnection closingHelper = this.bleConnection;
        if (closingSession != null) {
            try {
                // Reads the BluetoothGatt that connect stored in the shared GattConnection.
                BluetoothGatt gatt = GattConnection.instance.gatt;
                // The task is scheduled while holding the GattLock class monitor. Any error while
                // scheduling is ignored so the fields below are still cleared.
                synchronized (GattLock.class) {
                    TaskRunner.schedule(new GattTask(gatt, 1), 0L);
                }
            } catch (Throwable ignored) {
            }
        }
        // Platform.release runs only if a BleConnection existed.
        if (closingHelper != null) {
            try {
                Platform.release();
            } catch (Throwable ignored) {
            }
        }
        // Both session fields are cleared together, keeping sharedSession equal to session.
        this.bleConnection = null;
        this.session = null;
        sharedSession = null;
        // DISCONNECTED is reported only if the last reported state was connected.
        setConnected(false);
    }

    public final void setConnected(boolean connected) {
        // Only a change of state does anything, so repeated notifications emit nothing and do not
        // attach listeners twice.
        if (connected == this.connectedState) {
            return;
        }
        this.connectedState = connected;
        report("connection_state", connected ? "CONNECTED" : "DISCONNECTED");
        // On the change to connected, session must be non-null, because client.quaternary and
        // client.primary are dereferenced below.
        if (!connected) {
            return;
        }

        // Pasang semua pendengar data dari jam setelah tersambung: the parser's listeners that no
        // command registers, so replies and the watch's own events (find phone, SOS, ...) reach Dart.
        TransferProgress.instance.listener = new ResultReporter(this, 25);
        // The listeners are recreated on every change to connected and replace those left from an
        // earlier link. The parser and writer come from the callback graph that connect built.
        TransferHelper client = this.session;
        ResultReporter resourceCallback = new ResultReporter(this, 26);
        WatchCommandDispatcher parser = (WatchCommandDispatcher) client.quaternary;
        // heartRateListener and the writer's progressListener share this one ResultReporter
        // instance.
        parser.heartRateListener = resourceCallback;
        ((GattCallback) client.primary).writer.progressListener = resourceCallback;
        parser.photoWatchFaceListener = new ResultReporter(this, 0);
        parser.hrvListener = new ResultReporter(this, 1);
        parser.stressListener = new ResultReporter(this, 2);
        parser.newHrvListener = new ResultReporter(this, 3);
        parser.breathRateListener = new ResultReporter(this, 4);
        parser.worldClockListener = new ResultReporter(this, 5);
        parser.aiChatListener = new ResultReporter(this, 6);
        parser.waterIntakeListener = new ResultReporter(this, 7);
        parser.muslimListener = new ResultReporter(this, 8);
        parser.muslimNameListener = new ResultReporter(this, 9);
        parser.activityListener = new ResultReporter(this, 10);
        parser.sleepListener = new ResultReporter(this, 11);
        parser.bloodPressureListener = new ResultReporter(this, 12);
        // These slots take SessionAction objects instead of ResultReporter. Each kind number
        // selects the behaviour inside that class.
        parser.sosAlertListener = new SessionAction(this, 22);
        parser.batterySavingListener = new SessionAction(this, 23);
        parser.caloriesListener = new SessionAction(this, 24);
        parser.bloodOxygenListener = new ResultReporter(this, 13);
        parser.weatherListener = new ResultReporter(this, 14);
        parser.findPhoneListener = new ResultReporter(this, 15);
        parser.distanceListener = new SessionAction(this, 25);
        // This listener goes on the GATT callback rather than on the parser.
        SessionAction googleTransfer = new SessionAction(this, 26);
        ((GattCallback) client.primary).googleTransferListener = googleTransfer;
        parser.stepsListener = new SessionAction(this, 27);
        parser.temperatureListener = new ResultReporter(this, 16);
    }

    /**
     * Sends one photo as a watch-face picture outside runWithTimeout, so no watchdog is armed. The
     * call is answered once the transfer starts, and the outcome arrives through the
     * ResultReporter.
     */
    public final void sendJieliPhotoWatchFace(MethodCall call, MethodChannel.Result result) {
        if (this.session == null) { result.error("NOT_CONNECTED", "sendJieliPhotoWatchFace dibatalkan - belum connect", null); return; }
        final byte[] png = (byte[]) call.argument("png");
        if (png == null) { result.error("BAD_ARGS", "png kosong", null); return; }

        // Ukuran dan slot foto baru diketahui setelah queryPhotoWatchFaceInfo.
        final PhotoFaceInfo info = this.photoFaceInfo;
        if (info == null) {
            result.error("CONFIG_BELUM_DIBACA", "queryPhotoWatchFaceInfo harus dipanggil dulu supaya ukuran & slot asli firmware diketahui", null);
            return;
        }

        // Width and height default to the size in photoFaceInfo. Unlike the background sender
        // there is no fixed fallback size.
        final int w = getIntArg(call, "width", info.width);
        final int h = getIntArg(call, "height", this.photoFaceInfo.height);
        final int thumbW = this.photoFaceInfo.thumbWidth;
        final int thumbH = this.photoFaceInfo.thumbHeight;

        Bitmap src = BitmapFactory.decodeByteArray(png, 0, png.length);
        if (src == null) { result.error("BAD_IMAGE", "gagal decode PNG", null); return; }
        // The decoded image is reused when it already has the target size. The unscaled src is
        // kept for the thumbnail.
        final Bitmap fullBmp = (src.getWidth() == w && src.getHeight() == h)
            ? src : Bitmap.createScaledBitmap(src, w, h, true);

        // Foto ditulis ke berkas sementara di cache sebelum dikirim.
        File photoFile;
        try {
            // The millisecond timestamp gives each send its own file name in the cache directory.
            photoFile = new File(appContext.getCacheDir(), "jieli_watchface_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(photoFile)) {
                // Re-encoded as PNG. The quality value 100 has no effect for PNG, which is
                // lossless.
                fullBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            // A write failure answers EXCEPTION, and nothing is sent to the watch.
            result.error("EXCEPTION", "gagal tulis file sementara: " + e.getMessage(), null); return;
        }
        final PhotoFacePacket packet = new PhotoFacePacket(1);
        // id, x and y default to 0 when absent.
        packet.id = getIntArg(call, "id", 0);
        packet.x = getIntArg(call, "x", 0);
        packet.y = getIntArg(call, "y", 0);
        // Exactly one photo per packet, in an immutable single-element list.
        packet.photos = Collections.singletonList(photoFile);

        // The thumbnail is built only when both sizes are positive, scaled from the decoded source
        // rather than from fullBmp.
        if (thumbW > 0 && thumbH > 0) {
            packet.thumbnail = Bitmap.createScaledBitmap(src, thumbW, thumbH, true);
        }

        // Emitted before the transfer starts, so _sent appears even when startPhotoFaceTransfer
        // then throws.
        report("_sent", "sendJieliPhotoWatchFace");
        // result is answered as soon as startPhotoFaceTransfer returns. Later progress reaches only
        // the ResultReporter passed here.
        try { TransferHelper.startPhotoFaceTransfer(packet, new ResultReporter(this, 18)); result.success(null); }
        catch (Throwable t) { result.error("EXCEPTION", t.getClass().getSimpleName() + ": " + t.getMessage(), null); }
    }
}
