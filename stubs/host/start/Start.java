// Part of the start (test class path): boots the app under Robolectric from the manifest (BootApp = the manifest's
// SmartwatchApplication, then MainActivity through an ActivityController), then runs a start script, one verb a line:
//   pref <file> <key> <json>      applied before the boot (SharedPreferences of the app)
//   call <channel> <method> [json] the Dart side calls a method; prints result <channel> <method> ok|error|notImplemented
//   listen <channel>              the Dart side listens to an event channel; prints event <channel> <json>
//   wait <ms>                     runs the main looper that long
//   grant <code> <perm>=<0|1>...  the user answers a permission request: the app holds the permissions given 1,
//                                 and MainActivity gets onRequestPermissionsResult
//   watch advertise|reply|send ... the watch stand-in (Watch.java says what each does)
//   bluetooth on|off              the user switches the phone's Bluetooth, BLE scanning with it; the system
//                                 broadcasts the new adapter state
//   # ...                         a comment
// Between verbs it plays the system: services the app starts are created and started, stopped ones destroyed, and it
// prints notification <id> <channel> <title> | <text>, activity <action> <data> and permissions <code> <names>.
package start;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import engine.EngineCache;

import id.co.cyvafen.flutter_sw_halal.MainActivity;
import id.co.cyvafen.flutter_sw_halal.WatchForegroundService;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Start {
    /** The app's Dart side, once the engine ran the bundle's main. */
    static Dart dart;
    public static ActivityController<MainActivity> activity;

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Map<String, Notification> shown = new HashMap<>();
    private static ShadowActivity.PermissionsRequest lastRequest;
    private static int startId;
    private static PrintStream out = System.out;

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
        EngineCache.INSTANCE = null;
        services.clear();
        shown.clear();
        lastRequest = null;
        dart = null;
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
                case "watch":
                    Watch.run(line.trim().split("\\s+"), printTo);
                    break;
                case "bluetooth":
                    Watch.bluetooth(words[1].equals("on"));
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
        activity.get().onRequestPermissionsResult(code, names, results);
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
