// Part of the start (test class path): boots the app under Robolectric from the manifest (BootApp = the manifest's
// SmartwatchApplication, then MainActivity through an ActivityController), then runs a start script, one verb a line:
//   pref <file> <key> <json>      applied before the boot (SharedPreferences of the app)
//   call <channel> <method> [json] the Dart side calls a method; prints result <channel> <method> ok|error|notImplemented
//   listen <channel>              the Dart side listens to an event channel; prints event <channel> <json>
//   wait <ms>                     runs the main looper that long
//   grant <code> <perm>=<0|1>...  the user answers a permission request: the app holds the permissions given 1,
//                                 and MainActivity gets onRequestPermissionsResult (through the screen the request
//                                 opened, when it opened one for a result: the platform's, or Health Connect's)
//   push <json>                   Firebase delivers a data message (the json's values) to the app's messaging service
//   token <text>                  Firebase gives the app's messaging service a new token
//   notify <package> <title> <text> another app posts a notification; the system hands it to the app's listener
//   open <action>                 the system starts the activity the manifest gives that action; prints shows <texts>
//   health insert <package> <json> another app writes records to Health Connect (a list in the form tulis takes)
//   watch advertise|reply|send ... the watch stand-in (Watch.java says what each does)
//   bluetooth on|off              the user switches the phone's Bluetooth, BLE scanning with it; the system
//                                 broadcasts the new adapter state
//   activity stop|start           MainActivity's lifecycle (onStop / onRestart, onStart, onResume)
//   phone <what> <value>...       the phone's state: battery, country, storage, app, media, call, audio (see phone())
//   # ...                         a comment
// Between verbs it plays the system: services the app starts are created and started, stopped ones destroyed, and it
// prints notification <id> <channel> <title> | <text>, activity <action> <data> and permissions <code> <names>.
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBatteryManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import androidx.health.connect.client.HealthConnectStore;
import androidx.health.connect.client.records.ActiveCaloriesRecord;
import androidx.health.connect.client.records.BloodPressureRecord;
import androidx.health.connect.client.records.BodyTemperatureRecord;
import androidx.health.connect.client.records.DistanceRecord;
import androidx.health.connect.client.records.HeartRateRecord;
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord;
import androidx.health.connect.client.records.OxygenSaturationRecord;
import androidx.health.connect.client.records.Record;
import androidx.health.connect.client.records.RespiratoryRateRecord;
import androidx.health.connect.client.records.SleepSessionRecord;
import androidx.health.connect.client.records.StepsRecord;
import androidx.health.connect.client.records.WeightRecord;
import androidx.health.connect.client.records.metadata.Device;
import androidx.health.connect.client.records.metadata.Metadata;
import androidx.health.connect.client.units.Energy;
import androidx.health.connect.client.units.Length;
import androidx.health.connect.client.units.Mass;
import androidx.health.connect.client.units.Percentage;
import androidx.health.connect.client.units.Pressure;
import androidx.health.connect.client.units.Temperature;

import id.co.cyvafen.flutter_sw_halal.MainActivity;
import id.co.cyvafen.flutter_sw_halal.WatchForegroundService;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterJNI;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

public final class Start {
    /** The app's Dart side, once the engine ran the bundle's main. */
    static Dart dart;
    public static ActivityController<MainActivity> activity;

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Map<String, Notification> shown = new HashMap<>();
    /** The phone's Bluetooth profiles (A2DP, headset) with their connected devices, by profile. */
    private static final Map<Integer, BluetoothProfile> profiles = new HashMap<>();
    private static ShadowActivity.PermissionsRequest lastRequest;
    private static int startId;
    private static PrintStream out = System.out;
    /** The app's notification listener, bound on the first notify. */
    private static NotificationListenerService listener;

    private Start() {
    }

    /** The script named by -Dscript, or none. */
    public static List<String> script() throws IOException {
        String path = System.getProperty("script");
        return path == null || path.isEmpty() ? Collections.emptyList() : Files.readAllLines(Paths.get(path));
    }

    /** Runs before SmartwatchApplication.onCreate: fresh stand-in state, the script's prefs, the Dart side. */
    static void beforeBoot(Context context) {
        WatchForegroundService.running = false;
        WatchForegroundService.hasLocation = false;
        WatchForegroundService.shouldStart = false;
        FlutterEngineCache.INSTANCE = null;
        services.clear();
        shown.clear();
        profiles.clear();
        lastRequest = null;
        listener = null;
        activity = null;
        dart = null;
        HealthConnectStore.INSTANCE.clear();
        Watch.reset();
        try {
            for (String line : script()) {
                String[] words = line.trim().split("\\s+", 4);
                if (words[0].equals("pref")) {
                    pref(context.getSharedPreferences(words[1], Context.MODE_PRIVATE), words[2], Json.parse(words[3]));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad pref line in the script", e);
        }
        FlutterJNI.dartMain = messenger -> dart = new Dart(messenger);
    }

    private static void pref(SharedPreferences prefs, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Number) {
            editor.putFloat(key, ((Number) value).floatValue());
        } else if (value instanceof List) {
            List<String> strings = new ArrayList<>();
            for (Object item : (List<?>) value) {
                strings.add(String.valueOf(item));
            }
            editor.putStringSet(key, new java.util.HashSet<>(strings));
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }

    /** Starts MainActivity on the booted app, then runs the script's verbs, printing to {@code printTo}. */
    public static void run(List<String> script, PrintStream printTo) throws Exception {
        out = printTo;
        if (dart == null) {
            throw new IllegalStateException("the engine did not run the Dart side");
        }
        dart.out = printTo;
        settle();
        // The phone's default alarm sound, 3 s long (the alarm loops it).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_ALARM_ALERT_URI), new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        int number = 0;
        for (String line : script) {
            number++;
            String[] words = line.trim().split("\\s+", 4);
            switch (words[0]) {
                case "":
                case "pref":
                    break;
                case "call":
                    dart.call(words[1], words[2], words.length > 3 ? Json.parse(words[3]) : null);
                    break;
                case "listen":
                    dart.listen(words[1]);
                    break;
                case "grant":
                    grant(Integer.parseInt(words[1]), line.trim().split("\\s+"));
                    break;
                case "push":
                    push(line.trim().substring(4).trim());
                    break;
                case "token":
                    token(words[1]);
                    break;
                case "notify":
                    notify(words[1], words[2], words.length > 3 ? words[3] : "");
                    break;
                case "open":
                    open(words[1]);
                    break;
                case "health":
                    healthInsert(words[2], Json.parse(words[3]));
                    break;
                case "watch":
                    Watch.run(line.trim().split("\\s+"), printTo);
                    break;
                case "bluetooth":
                    Watch.bluetooth(words[1].equals("on"));
                    break;
                case "phone":
                    phone(line.trim().split("\\s+", 5));
                    break;
                case "activity": // activity stop | activity start: MainActivity leaves or comes back to the screen
                    if (words[1].equals("stop")) {
                        activity.pause().stop();
                    } else {
                        activity.restart().resume();
                    }
                    break;
                case "wait":
                    for (long left = Long.parseLong(words[1]); left > 0; left -= 100) {
                        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 100)));
                        settle();
                    }
                    break;
                default:
                    if (!words[0].startsWith("#")) {
                        throw new IllegalArgumentException("script line " + number + ": unknown verb " + words[0]);
                    }
            }
            settle();
        }
    }

    /** The user's answer to a permission request: {@code words} from index 2 are permission=0|1. */
    private static void grant(int code, String[] words) {
        ShadowApplication system = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        String[] names = new String[words.length - 2];
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            String[] pair = words[i + 2].split("=");
            names[i] = pair[0];
            boolean granted = pair.length > 1 && pair[1].equals("1");
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (granted) {
                system.grantPermissions(names[i]);
            } else {
                system.denyPermissions(names[i]);
            }
        }
        ShadowActivity.IntentForResult screen;
        do {
            screen = Shadows.shadowOf(activity.get()).getNextStartedActivityForResult();
        } while (screen != null && screen.requestCode != code);
        if (screen == null) {
            activity.get().onRequestPermissionsResult(code, names, results);
        } else {
            // The screen answers as the platform's permission screen does; the system hands that to the activity.
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            Shadows.shadowOf(activity.get()).receiveResult(screen.intent, Activity.RESULT_OK, answer);
        }
    }

    /** Another app writes records: maps in the form tulis takes, sleep stages as [start, end, Health Connect's code]. */
    @SuppressWarnings("unchecked")
    private static void healthInsert(String origin, Object json) {
        List<Record> records = new ArrayList<>();
        for (Object item : (List<Object>) json) {
            Map<String, Object> r = (Map<String, Object>) item;
            Function<Object, Instant> time = ms -> Instant.ofEpochMilli(((Number) ms).longValue());
            Function<String, Instant> at = key -> time.apply(r.get(key));
            ToDoubleFunction<String> value = key -> ((Number) r.get(key)).doubleValue();
            ZoneOffset zone = ZoneOffset.ofTotalSeconds(((Number) r.getOrDefault("offsetMenit", 0)).intValue() * 60);
            Metadata meta = Metadata.autoRecorded(new Device(), (String) r.get("id"), 0);
            List<HeartRateRecord.Sample> samples = new ArrayList<>();
            for (List<Object> pair : (List<List<Object>>) r.getOrDefault("sampel", List.of())) {
                samples.add(new HeartRateRecord.Sample(time.apply(pair.get(0)), ((Number) pair.get(1)).longValue()));
            }
            List<SleepSessionRecord.Stage> stages = new ArrayList<>();
            for (List<Object> stage : (List<List<Object>>) r.getOrDefault("tahap", List.of())) {
                stages.add(new SleepSessionRecord.Stage(time.apply(stage.get(0)), time.apply(stage.get(1)),
                        ((Number) stage.get(2)).intValue()));
            }
            records.add(switch ((String) r.get("jenis")) {
                case "steps" -> new StepsRecord(at.apply("mulai"), zone, at.apply("selesai"), zone,
                        (long) value.applyAsDouble("jumlah"), meta);
                case "distance" -> new DistanceRecord(at.apply("mulai"), zone, at.apply("selesai"), zone,
                        Length.meters(value.applyAsDouble("meter")), meta);
                case "active_calories" -> new ActiveCaloriesRecord(at.apply("mulai"), zone, at.apply("selesai"), zone,
                        Energy.kilocalories(value.applyAsDouble("kkal")), meta);
                case "heart_rate" -> new HeartRateRecord(at.apply("mulai"), zone, at.apply("selesai"), zone, samples, meta);
                case "sleep" -> new SleepSessionRecord(at.apply("mulai"), zone, at.apply("selesai"), zone, meta, stages);
                case "oxygen_saturation" -> new OxygenSaturationRecord(at.apply("waktu"), zone,
                        new Percentage(value.applyAsDouble("persen")), meta);
                case "blood_pressure" -> new BloodPressureRecord(at.apply("waktu"), zone, meta,
                        Pressure.millimetersOfMercury(value.applyAsDouble("sistolik")),
                        Pressure.millimetersOfMercury(value.applyAsDouble("diastolik")));
                case "body_temperature" -> new BodyTemperatureRecord(at.apply("waktu"), zone, meta,
                        Temperature.celsius(value.applyAsDouble("celsius")), 0);
                case "hrv" -> new HeartRateVariabilityRmssdRecord(at.apply("waktu"), zone, value.applyAsDouble("ms"), meta);
                case "respiratory_rate" -> new RespiratoryRateRecord(at.apply("waktu"), zone, value.applyAsDouble("napas"), meta);
                case "weight" -> new WeightRecord(at.apply("waktu"), zone, Mass.kilograms(value.applyAsDouble("kg")), meta);
                default -> throw new IllegalArgumentException("unknown jenis " + r.get("jenis"));
            });
        }
        HealthConnectStore.INSTANCE.insert(origin, records);
    }

    /** Firebase delivers a data message: the app's messaging service gets the json's values as strings. */
    private static void push(String json) throws Exception {
        Bundle data = new Bundle();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) Json.parse(json)).entrySet()) {
            Object value = entry.getValue();
            data.putString((String) entry.getKey(), value instanceof String ? (String) value : Json.write(value));
        }
        RuntimeEnvironment.getApplication().startService(messagingEvent("com.google.firebase.MESSAGING_EVENT").putExtras(data));
    }

    /** Firebase gives the app's messaging service a new registration token. */
    private static void token(String token) {
        RuntimeEnvironment.getApplication().startService(
                messagingEvent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    // An intent with this action for the service the manifest gives Firebase's messaging action.
    private static Intent messagingEvent(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent filter = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        return new Intent(action).setClassName(app, app.getPackageManager().queryIntentServices(filter, 0).get(0).serviceInfo.name);
    }

    /** Another app posts a notification; the system hands it to the app's notification listener. */
    @SuppressWarnings("unchecked")
    private static void notify(String packageName, String title, String text) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if (listener == null) {
            Intent filter = new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName());
            String name = app.getPackageManager().queryIntentServices(filter, 0).get(0).serviceInfo.name;
            listener = Robolectric.buildService((Class<? extends NotificationListenerService>) Class.forName(name)).create().get();
        }
        Notification notification = new Notification.Builder(app, "messages").setContentTitle(title).setContentText(text).build();
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, ++startId, null, 10001, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    /** The system starts the activity the manifest gives this action; prints its title and the texts on its screen. */
    private static void open(String action) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        List<String> texts = new ArrayList<>(Collections.singletonList(String.valueOf(screen.getTitle())));
        texts(screen.findViewById(android.R.id.content), texts);
        out.println("shows " + Json.write(texts));
    }

    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The phone's state: {@code words} = phone, what, values. */
    private static void phone(String[] words) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        switch (words[1]) {
            case "battery": // phone battery <percent> <charging 0|1>
                ShadowBatteryManager battery = Shadows.shadowOf(app.getSystemService(BatteryManager.class));
                battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, Integer.parseInt(words[2]));
                battery.setIsCharging(words[3].equals("1"));
                break;
            case "country": // phone country <network> <sim> <roaming 0|1>
                ShadowTelephonyManager telephony = Shadows.shadowOf(app.getSystemService(TelephonyManager.class));
                telephony.setNetworkCountryIso(words[2]);
                telephony.setSimCountryIso(words[3]);
                telephony.setIsNetworkRoaming(words[4].equals("1"));
                break;
            case "storage": // phone storage <free MB>: the app's files dir has that much free
                int blocks = (int) (Long.parseLong(words[2]) * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
                ShadowStatFs.registerStats(app.getFilesDir(), blocks * 2, blocks, blocks);
                break;
            case "app": // phone app <package> <label>: another app the launcher shows
                ComponentName main = new ComponentName(words[2], words[2] + ".Main");
                ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
                packages.addActivityIfNotPresent(main).nonLocalizedLabel = String.join(" ", Arrays.copyOfRange(words, 3, words.length));
                IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
                launcher.addCategory(Intent.CATEGORY_LAUNCHER);
                packages.addIntentFilterForActivity(main, launcher);
                break;
            case "media": // phone media <mac>: that Bluetooth device plays the phone's media (A2DP)
            case "call": // phone call <mac>: that Bluetooth device carries the phone's calls (headset)
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(words[2]);
                if (words[1].equals("media")) {
                    BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
                    Shadows.shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
                    profiles.put(BluetoothProfile.A2DP, a2dp);
                } else {
                    BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
                    Shadows.shadowOf(headset).addConnectedDevice(device);
                    profiles.put(BluetoothProfile.HEADSET, headset);
                }
                break;
            case "audio": // phone audio <path> <ms>: an audio file on the phone that plays that long
                Path file = Paths.get(words[2]);
                Files.createDirectories(file.toAbsolutePath().getParent());
                if (!Files.exists(file)) {
                    Files.createFile(file);
                }
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(words[2]),
                        new ShadowMediaPlayer.MediaInfo(Integer.parseInt(words[3]), 0));
                break;
            default:
                throw new IllegalArgumentException("unknown phone state " + words[1]);
        }
    }

    /** Runs what is due on the main looper and plays the system's part until nothing new happens. */
    private static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication system = Shadows.shadowOf(app);
        boolean busy = true;
        while (busy) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Intent intent; (intent = system.getNextStartedService()) != null; busy = true) {
                startService(intent);
            }
            for (Intent intent; (intent = system.getNextStoppedService()) != null; busy = true) {
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
        }
        // A profile proxy the app closed is offered again, as Android gives a new one to each request.
        for (Map.Entry<Integer, BluetoothProfile> profile : profiles.entrySet()) {
            Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(profile.getKey(), profile.getValue());
        }
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            if (shown.put(posted.getKey(), notification) != notification) {
                out.println("notification " + posted.getId() + " " + notification.getChannelId() + " "
                        + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (Intent intent; (intent = system.getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                continue; // the permission dialog: reported as a permissions line below
            }
            String action = intent.getAction() != null ? intent.getAction() : intent.getComponent().getClassName();
            out.println("activity " + action + (intent.getDataString() != null ? " " + intent.getDataString() : ""));
        }
        if (activity != null) {
            ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity.get()).getLastRequestedPermission();
            if (request != null && request != lastRequest) {
                lastRequest = request;
                out.println("permissions " + request.requestCode + " " + String.join(" ", request.requestedPermissions));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + name, e);
            }
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
        if (Shadows.shadowOf(service.get()).isStoppedBySelf()) {
            services.remove(name).destroy();
        }
    }
}
