/*
 * Drives the phone side of the crpprobe method channel through Start.run scripts under
 * Robolectric. Each script first listens on the events channel, then issues calls and simulated
 * user or system actions, and the test checks the printed transcript for results, events,
 * permission requests and started activities. The cases cover runtime permissions at several SDK
 * levels, settings screens with the battery-exemption fallback, notification relay settings, a
 * local notification, broadcast audio playback, the phone alarm and phone info. A few tests also
 * inspect WatchSession state through SmartwatchApplication.session after the script has run.
 */
package app.device.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;

import id.co.cyvafen.flutter_sw_halal.MainActivity;
import id.co.cyvafen.flutter_sw_halal.SmartwatchApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import start.BootApp;
import start.Start;

/** The phone side of WatchSession's channel, run as start scripts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class PhoneSideTest {
    /**
     * A script line that calls a method on the channel; the name and any JSON argument follow.
     */
    private static final String CALL = "call id.co.cyvafen.crpprobe/method ";
    /**
     * How something sent on the events channel is printed, as JSON with label and info.
     */
    private static final String EVENT = "event id.co.cyvafen.crpprobe/events ";
    /**
     * How a method answer is printed: method name, then ok with the JSON value or error with a
     * code.
     */
    private static final String RESULT = "result id.co.cyvafen.crpprobe/method ";

    /**
     * A fresh folder for each test, used for the broadcast audio file path.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Puts the listen line first, so events sent at any point in the script are printed and can be
     * asserted.
     */
    private static String run(String... lines) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        String[] script = new String[lines.length + 1];
        script[0] = "listen id.co.cyvafen.crpprobe/events";
        System.arraycopy(lines, 0, script, 1, lines.length);
        Start.run(Arrays.asList(script), new PrintStream(printed, true));
        return printed.toString();
    }

    /**
     * Each expected text must be followed by a newline, so it has to end where a printed line ends
     * and cannot match as the start of a longer line.
     */
    private static void has(String out, String... lines) {
        for (String line : lines) {
            assertTrue(line + "\nin\n" + out, out.contains(line + "\n"));
        }
    }

    /** Requests go out with their codes; the user's answers come back through MainActivity as events. */
    @Test
    public void permissions() throws Exception {
        // The first check is false before any grant. Denying BLUETOOTH_CONNECT gives
        // permission_result false, and granting both gives true. Background location first asks
        // for the foreground pair (minta_izin_depan_dulu), and once those are granted under 1003
        // the next call returns buka_setelan and opens the app details screen.
        String out = run(CALL + "checkPermissions", CALL + "requestPermissions",
                "grant 1001 android.permission.BLUETOOTH_SCAN=1 android.permission.BLUETOOTH_CONNECT=0",
                CALL + "checkPermissions", CALL + "requestPermissions",
                "grant 1001 android.permission.BLUETOOTH_SCAN=1 android.permission.BLUETOOTH_CONNECT=1",
                CALL + "checkPermissions",
                CALL + "requestNotificationPermission", "grant 1002 android.permission.POST_NOTIFICATIONS=0",
                CALL + "punyaIzinLokasiLatar", CALL + "mintaIzinLokasiLatar",
                "grant 1003 android.permission.ACCESS_FINE_LOCATION=1 android.permission.ACCESS_COARSE_LOCATION=1",
                CALL + "mintaIzinLokasiLatar");
        has(out, RESULT + "checkPermissions ok false",
                "permissions 1001 android.permission.BLUETOOTH_SCAN android.permission.BLUETOOTH_CONNECT",
                EVENT + "{\"info\":\"false\",\"label\":\"permission_result\"}",
                EVENT + "{\"info\":\"true\",\"label\":\"permission_result\"}",
                RESULT + "checkPermissions ok true",
                "permissions 1002 android.permission.POST_NOTIFICATIONS",
                EVENT + "{\"info\":\"false\",\"label\":\"notification_permission_result\"}",
                RESULT + "punyaIzinLokasiLatar ok false",
                RESULT + "mintaIzinLokasiLatar ok \"minta_izin_depan_dulu\"",
                "permissions 1003 android.permission.ACCESS_FINE_LOCATION android.permission.ACCESS_COARSE_LOCATION",
                RESULT + "mintaIzinLokasiLatar ok \"buka_setelan\"",
                "activity android.settings.APPLICATION_DETAILS_SETTINGS package:id.co.cyvafen.flutter_sw_halal");
        // 1003's answer is not reported.
        assertEquals(out, 2, out.split("\"permission_result").length - 1);
    }

    /** Below the code's thresholds: location instead of BLE scan (API 30), no notification request, 1004 on 29. */
    @Test
    public void permissionsBelowThresholds() throws Exception {
        try {
            // At API 30 the Bluetooth request becomes a fine and coarse location request under the
            // same code 1001, and no notification request with 1002 is printed.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
            String out = run(CALL + "checkPermissions", CALL + "requestPermissions", CALL + "requestNotificationPermission",
                    "grant 1001 android.permission.ACCESS_FINE_LOCATION=1 android.permission.ACCESS_COARSE_LOCATION=1",
                    CALL + "checkPermissions");
            has(out, RESULT + "checkPermissions ok false", RESULT + "checkPermissions ok true",
                    "permissions 1001 android.permission.ACCESS_FINE_LOCATION android.permission.ACCESS_COARSE_LOCATION");
            assertFalse(out, out.contains("permissions 1002"));
            // At API 29 background location is asked for by dialog, under its own code 1004.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
            has(run(CALL + "mintaIzinLokasiLatar"), RESULT + "mintaIzinLokasiLatar ok \"dialog\"",
                    "permissions 1004 android.permission.ACCESS_BACKGROUND_LOCATION");
            // At API 28 background location counts as already held, so the request answers sudah.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
            has(run(CALL + "punyaIzinLokasiLatar", CALL + "mintaIzinLokasiLatar"),
                    RESULT + "punyaIzinLokasiLatar ok true", RESULT + "mintaIzinLokasiLatar ok \"sudah\"");
        } finally {
            // Puts back API 35, the level the other tests expect; phoneInfo checks androidSdk 35.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    /** With no activity attached: nothing is requested, and settings start from the application. */
    @Test
    public void noActivity() throws Exception {
        // With the activity stopped, requestPermissions answers through the no_activity event and
        // mintaIzinLokasiLatar answers tidak_ada_layar, but openBluetoothSettings still starts its
        // screen. After activity start the same call proceeds normally.
        String out = run("activity stop", CALL + "requestPermissions", CALL + "requestNotificationPermission",
                CALL + "mintaIzinLokasiLatar", CALL + "openBluetoothSettings", "activity start", CALL + "mintaIzinLokasiLatar");
        has(out, EVENT + "{\"info\":\"no_activity\",\"label\":\"permission_result\"}",
                RESULT + "mintaIzinLokasiLatar ok \"tidak_ada_layar\"", "activity android.settings.BLUETOOTH_SETTINGS",
                RESULT + "mintaIzinLokasiLatar ok \"minta_izin_depan_dulu\"");
        // Neither the Bluetooth nor the notification request was printed while no activity was
        // attached.
        assertFalse(out, out.contains("permissions 1001") || out.contains("permissions 1002"));
    }

    /** The settings screens, and the battery exemption as the power manager tells it. */
    @Test
    public void settingsScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marks this package as exempt in the shadow power manager; isIgnoringBatteryOptimizations
        // must report that value.
        Shadows.shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        has(run(CALL + "openBluetoothSettings", CALL + "openAppSettings", CALL + "openNotificationAccessSettings",
                        CALL + "requestIgnoreBatteryOptimizations", CALL + "isIgnoringBatteryOptimizations"),
                "activity android.settings.BLUETOOTH_SETTINGS",
                "activity android.settings.APPLICATION_DETAILS_SETTINGS package:id.co.cyvafen.flutter_sw_halal",
                "activity android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                "activity android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS package:id.co.cyvafen.flutter_sw_halal",
                RESULT + "isIgnoringBatteryOptimizations ok true");
    }

    /** A phone with no battery-exemption screen gets the app details page instead. */
    @Test
    public void batteryExemptionFallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, starting an intent that nothing resolves throws. Only the app
        // details intent is registered, so the exemption screen cannot start and the call has to
        // fall back.
        Shadows.shadowOf(app).checkActivities(true);
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName())), new ResolveInfo());
        // The fallback still answers ok null, and only the app details screen is started.
        String out = run(CALL + "requestIgnoreBatteryOptimizations");
        has(out, RESULT + "requestIgnoreBatteryOptimizations ok null",
                "activity android.settings.APPLICATION_DETAILS_SETTINGS package:id.co.cyvafen.flutter_sw_halal");
        assertFalse(out, out.contains("REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"));
    }

    /** The relay settings are kept and read back; the launcher's other apps come sorted by name. */
    @Test
    public void relaySettings() throws Exception {
        // The settings start with master off and no packages, then read back what the set calls
        // stored. Three launcher apps are declared in between, and the list puts the lowercase
        // name first. That shows a case-insensitive order, since a plain String compare would put
        // it last.
        has(run(CALL + "getNotificationSettings", CALL + "setNotificationMaster {\"enabled\":true}",
                        CALL + "setNotificationPackages {\"packages\":[\"com.whatsapp\"]}", CALL + "getNotificationSettings",
                        "phone app org.telegram.messenger Telegram", "phone app com.whatsapp WhatsApp",
                        "phone app com.android.chrome chrome", CALL + "listInstalledApps"),
                RESULT + "getNotificationSettings ok {\"accessGranted\":false,\"master\":false,\"packages\":[]}",
                RESULT + "getNotificationSettings ok {\"accessGranted\":false,\"master\":true,\"packages\":[\"com.whatsapp\"]}",
                RESULT + "listInstalledApps ok [{\"name\":\"chrome\",\"package\":\"com.android.chrome\"},"
                        + "{\"name\":\"Telegram\",\"package\":\"org.telegram.messenger\"},"
                        + "{\"name\":\"WhatsApp\",\"package\":\"com.whatsapp\"}]");
    }

    /** The notification the call describes, on a channel that exists, opening the app; a bad id fails. */
    @Test
    public void phoneNotification() throws Exception {
        // The second call's id is not a number, so it must fail with NOTIFIKASI_GAGAL while the
        // first is shown as id 7.
        String out = run(CALL + "tampilkanNotifikasi {\"id\":7,\"judul\":\"Obat\",\"isi\":\"Minum obat\"}",
                CALL + "tampilkanNotifikasi {\"id\":\"x\"}");
        has(out, RESULT + "tampilkanNotifikasi ok true", "notification 7 swhalal_alert Obat | Minum obat");
        assertTrue(out, out.contains(RESULT + "tampilkanNotifikasi error NOTIFIKASI_GAGAL "));
        // The notification's channel must exist in the manager, and its content intent must open
        // MainActivity.
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("swhalal_alert"));
        Notification shown = manager.getActiveNotifications()[0].getNotification();
        Intent tap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    /** A named file plays, seeks, reports, ends or stops; a missing file is not played; the audio routes. */
    @Test
    public void broadcastAudio() throws Exception {
        // The phone audio line declares this path with a 2000 ms duration; the path with .none
        // appended is not declared and gets berkas_tidak_ada.
        String file = new File(folder.getRoot(), "s1.mp3").getPath();
        // s1 plays on route hp and is moved to 1500 of 2000 ms. After wait 600 the remaining 500
        // ms have passed, so siaranSelesai fires and nothing is playing. s2 is then stopped by
        // hentikanSiaran, which zeroes the position report. The media state is set for one address
        // and the call state for another, and the lowercase query matches the uppercase media
        // address.
        String out = run("phone audio " + file + " 2000",
                CALL + "putarSiaran {\"id\":\"s1\",\"path\":\"" + file + "\",\"macJam\":\"AA:BB:CC:DD:EE:FF\"}",
                CALL + "siaranSedangDiputar", CALL + "geserSiaran {\"ms\":1500}", CALL + "posisiSiaran", "wait 600",
                CALL + "siaranSedangDiputar", CALL + "putarSiaran {\"id\":\"s2\",\"path\":\"" + file + "\"}",
                CALL + "hentikanSiaran", CALL + "posisiSiaran",
                CALL + "putarSiaran {\"id\":\"s3\",\"path\":\"" + file + ".none\"}",
                "phone media AA:BB:CC:DD:EE:FF", "phone call 11:22:33:44:55:66",
                CALL + "bluetoothAudioState {\"mac\":\"aa:bb:cc:dd:ee:ff\"}");
        has(out, RESULT + "putarSiaran ok {\"diputar\":true,\"id\":\"s1\",\"rute\":\"hp\"}",
                EVENT + "{\"info\":\"s1 rute=hp\",\"label\":\"siaranDiputar\"}", RESULT + "siaranSedangDiputar ok \"s1\"",
                RESULT + "posisiSiaran ok {\"diputar\":true,\"durasi\":2000,\"id\":\"s1\",\"posisi\":1500,\"rute\":\"hp\"}",
                EVENT + "{\"info\":\"s1\",\"label\":\"siaranSelesai\"}", RESULT + "siaranSedangDiputar ok null",
                RESULT + "putarSiaran ok {\"diputar\":true,\"id\":\"s2\",\"rute\":\"hp\"}",
                RESULT + "posisiSiaran ok {\"diputar\":false,\"durasi\":0,\"id\":null,\"posisi\":0,\"rute\":\"hp\"}",
                RESULT + "putarSiaran ok {\"alasan\":\"berkas_tidak_ada\",\"diputar\":false,\"id\":\"s3\"}",
                RESULT + "bluetoothAudioState ok {\"call\":\"disconnected\",\"mac\":\"aa:bb:cc:dd:ee:ff\",\"media\":\"connected\"}");
        // After the stop the session holds no player for the broadcast.
        assertNull(SmartwatchApplication.session.siaranPlayer);
    }

    /** The phone rings (alarm sound on loop, vibration) until stopPhoneAlarm. */
    @Test
    public void phoneAlarm() throws Exception {
        // The session outlives a single script, so the two runs below share its alarm player and
        // vibrator.
        WatchSession session = SmartwatchApplication.session;
        has(run(CALL + "testPhoneAlarm"), EVENT + "{\"info\":\"ringing\",\"label\":\"phoneAlarmState\"}");
        // The alarm must play and loop until it is stopped.
        assertTrue(session.alarmPlayer.isPlaying() && session.alarmPlayer.isLooping());
        Vibrator vibrator = session.getVibrator();
        assertTrue(Shadows.shadowOf(vibrator).isVibrating());
        has(run(CALL + "stopPhoneAlarm"), EVENT + "{\"info\":\"stopped\",\"label\":\"phoneAlarmState\"}");
        // Stopping releases the player reference and ends the vibration.
        assertNull(session.alarmPlayer);
        assertFalse(Shadows.shadowOf(vibrator).isVibrating());
    }

    /** Phone info from the battery, network, storage and telephony services. */
    @Test
    public void phoneInfo() throws Exception {
        // Battery at 57 percent with charging set; network country ID and SIM country MY with
        // roaming set; 5245 MB of free storage.
        String out = run("phone battery 57 1", "phone country ID MY 1", "phone storage 5245",
                CALL + "phoneHealth", CALL + "negaraJaringan");
        // Both country codes come back in lowercase, with roaming true.
        has(out, RESULT + "negaraJaringan ok {\"network\":\"id\",\"roaming\":true,\"sim\":\"my\"}");
        // Checked as fragments, since phoneHealth returns more fields than these. The trailing
        // commas keep a value such as 57 from matching the start of a longer number.
        for (String part : new String[]{"\"batteryPercent\":57,", "\"charging\":true,", "\"networkType\":\"cellular\",",
                "\"storageFreeMb\":5245,", "\"androidSdk\":35,"}) {
            assertTrue(out, out.contains(part));
        }
    }
}
