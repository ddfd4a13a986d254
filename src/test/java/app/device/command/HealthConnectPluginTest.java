/*
 * Drives the Health Connect method channel end to end through Start.run under Robolectric with
 * BootApp. Each test feeds a script of channel calls, permission grants and records inserted under
 * another package, then searches the printed transcript for the expected permission requests,
 * results and launched activities. Records written by the app itself through tulis are kept apart
 * from the other package's, and the read, summary, aggregate and delete assertions depend on that
 * split. One test calls the plugin instance directly after stopping the activity.
 */
package app.device.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import start.BootApp;
import start.Start;

/** The Health Connect channel, from the start's script through the in-memory Health Connect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class HealthConnectPluginTest {
    /**
     * A script line that calls a channel method; the method name and its JSON argument follow the
     * prefix.
     */
    private static final String CALL = "call id.co.cyvafen.nadi/health_connect ";
    /**
     * How a channel answer is printed: method name, then ok with the JSON value or error with a
     * code.
     */
    private static final String RESULT = "result id.co.cyvafen.nadi/health_connect ";
    /**
     * A grant line joins this prefix, a permission name and =1 to grant or =0 to deny, as the
     * lines built in the tests show.
     */
    private static final String PERMISSION = " android.permission.health.";
    /**
     * All eleven type names as one JSON list, passed as both tulis and baca so that a permission
     * is requested for every type.
     */
    private static final String ALL = "[\"steps\",\"distance\",\"active_calories\",\"heart_rate\",\"sleep\","
            + "\"oxygen_saturation\",\"blood_pressure\",\"body_temperature\",\"hrv\",\"respiratory_rate\",\"weight\"]";

    /**
     * Runs the script lines in order and returns everything Start.run printed. The PrintStream has
     * autoflush on and writes into an in-memory buffer that is read back as a string.
     */
    private static String run(String... lines) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Start.run(Arrays.asList(lines), new PrintStream(printed, true));
        return printed.toString();
    }

    @Test
    public void watchAndOtherAppRecords() throws Exception {
        // The grant answers the request printed as permissions 7311, so it carries the same code.
        // It starts with the background read permission, which later shows up as baca:latar.
        StringBuilder grant = new StringBuilder("grant 7311" + PERMISSION + "READ_HEALTH_DATA_IN_BACKGROUND=1");
        // The permission names use the platform spelling, which differs from two JSON names:
        // active_calories becomes ACTIVE_CALORIES_BURNED and hrv becomes HEART_RATE_VARIABILITY.
        for (String name : new String[] {"STEPS", "DISTANCE", "ACTIVE_CALORIES_BURNED", "HEART_RATE", "SLEEP",
                "OXYGEN_SATURATION", "BLOOD_PRESSURE", "BODY_TEMPERATURE", "HEART_RATE_VARIABILITY", "RESPIRATORY_RATE",
                "WEIGHT"}) {
            grant.append(PERMISSION).append("WRITE_").append(name).append("=1")
                    .append(PERMISSION).append("READ_").append(name).append("=1");
        }
        long day = 86_400_000L;
        // Cut to a whole second and moved one day back; the expected ringkasan result must contain
        // this exact value as beratPada, and the app's own weight record is a further day older.
        long weighed = System.currentTimeMillis() / 1000 * 1000 - day;
        // Order matters: the request and its grant come first, then tulis, then the other
        // package's records, so the reads see both. In the ringkasan window the steps add up to
        // 1200 + 800 = 2000, and the heart samples 70, 90, 60 and 120 give a minimum of 60, a
        // maximum of 120 and a mean of 340 / 4 = 85.
        String out = run(
                CALL + "mintaIzin {\"tulis\":" + ALL + ",\"baca\":" + ALL + ",\"latar\":true}",
                grant.toString(),
                CALL + "tulis {\"pabrikan\":\"Acme\",\"model\":\" \",\"catatan\":["
                        + "{\"id\":\"s1\",\"jenis\":\"steps\",\"mulai\":1700000000000,\"selesai\":1700003600000,\"jumlah\":1200,\"offsetMenit\":420},"
                        + "{\"id\":\"h1\",\"jenis\":\"heart_rate\",\"mulai\":1700000000000,\"selesai\":1700000600000,"
                        + "\"sampel\":[[1700000000000,70],[1700000300000,90]]},"
                        + "{\"id\":\"w1\",\"jenis\":\"weight\",\"waktu\":" + (weighed - day) + ",\"kg\":70}]}",
                "health insert com.example.fit ["
                        + "{\"id\":\"a\",\"jenis\":\"steps\",\"mulai\":1700086400000,\"selesai\":1700090000000,\"jumlah\":800,\"offsetMenit\":420},"
                        + "{\"id\":\"b\",\"jenis\":\"heart_rate\",\"mulai\":1700001000000,\"selesai\":1700001600000,"
                        + "\"sampel\":[[1700001000000,60],[1700001600000,120]]},"
                        + "{\"id\":\"c\",\"jenis\":\"sleep\",\"mulai\":1699970000000,\"selesai\":1699990000000,"
                        + "\"tahap\":[[1699970000000,1699980000000,2],[1699980000000,1699990000000,6]]},"
                        + "{\"id\":\"d\",\"jenis\":\"weight\",\"waktu\":" + weighed + ",\"kg\":71.5},"
                        + "{\"id\":\"e\",\"jenis\":\"active_calories\",\"mulai\":1700086400000,\"selesai\":1700090000000,\"kkal\":250,\"offsetMenit\":420}]",
                CALL + "status",
                CALL + "baca {\"jenis\":\"heart_rate\",\"mulai\":1699990000000,\"selesai\":1700100000000}",
                CALL + "baca {\"jenis\":\"sleep\",\"mulai\":1699960000000,\"selesai\":1700100000000}",
                CALL + "ringkasan {\"mulai\":1699990000000,\"selesai\":1700100000000,\"mulaiTidur\":1699960000000}",
                CALL + "agregatHarian {\"dariHari\":\"2023-11-15\",\"sampaiHari\":\"2023-11-16\"}",
                CALL + "hapus {\"idsJatuhTempo\":[\"s1\",\"h1\",\"w1\",\"a\",\"s1\"]}",
                CALL + "agregatHarian {\"dariHari\":\"2023-11-15\",\"sampaiHari\":\"2023-11-16\"}",
                CALL + "bukaPengaturan");

        // The system request prints WRITE_STEPS directly followed by WRITE_DISTANCE, while the
        // granted list in the result pairs tulis and baca for each type; both orders are checked.
        assertTrue(out, out.contains("permissions 7311" + PERMISSION + "WRITE_STEPS" + PERMISSION + "WRITE_DISTANCE"));
        assertTrue(out, out.contains("mintaIzin ok [\"tulis:steps\",\"baca:steps\",\"tulis:distance\""));
        // The end of the mintaIzin result holds the last type's pair, the background grant as
        // baca:latar, the screen flag and the availability status.
        assertTrue(out, out.contains("\"tulis:weight\",\"baca:weight\",\"baca:latar\"],\"layarAktif\":true,\"status\":\"tersedia\"}"));
        // tulis writes no weight: that record is skipped.
        assertTrue(out, out.contains(RESULT + "tulis ok {\"dilewati\":1,\"tertulis\":2}"));
        // baca leaves this app's own records out; sleep stages come back under their names.
        assertTrue(out, out.contains(RESULT + "baca ok [{\"offsetMenit\":0,\"sampel\":[[1700001000000,60],[1700001600000,120]],"
                + "\"sumber\":\"com.example.fit\"}]"));
        // The sleep window opens before record c at 1699970000000, so both stages return. Its
        // 20,000,000 ms span is 333 whole minutes, the tidurMenit in the summary.
        assertTrue(out, out.contains("\"tahap\":[[1699970000000,1699980000000,\"ringan\"],[1699980000000,1699990000000,\"rem\"]]}]"));
        // The summary adds up both apps; the weight is the other app's.
        assertTrue(out, out.contains(RESULT + "ringkasan ok {\"beratKg\":71.5,\"beratPada\":" + weighed + ",\"detakMaks\":120,"
                + "\"detakMin\":60,\"detakRata\":85,\"jarakMeter\":null,\"kaloriAktif\":250.0,\"langkah\":2000,"
                + "\"sumber\":[\"com.example.fit\"],\"tidurMenit\":333}"));
        // Read with the records' 420-minute offset, s1 at 1700000000000 lands on 2023-11-15 and a,
        // one day later, lands on 2023-11-16; days without distance report meter as null.
        assertTrue(out, out.contains(RESULT + "agregatHarian ok [{\"hari\":\"2023-11-15\",\"kkal\":null,\"langkah\":1200,\"meter\":null},"
                + "{\"hari\":\"2023-11-16\",\"kkal\":250.0,\"langkah\":800,\"meter\":null}]"));
        // hapus counts the distinct ids and deletes only this app's records.
        assertTrue(out, out.contains(RESULT + "hapus ok 4"));
        // After hapus the app's own 1200 steps are gone from the first day, while the other
        // package's 800 steps and 250 kcal on the second day remain.
        assertTrue(out, out.contains(RESULT + "agregatHarian ok [{\"hari\":\"2023-11-15\",\"kkal\":null,\"langkah\":null,\"meter\":null},"
                + "{\"hari\":\"2023-11-16\",\"kkal\":250.0,\"langkah\":800,\"meter\":null}]"));
        // bukaPengaturan shows up as a started activity with the Health Connect settings action.
        assertTrue(out, out.contains("activity androidx.health.ACTION_HEALTH_CONNECT_SETTINGS"));
    }

    @Test
    public void unknownTypeAndMissingPermission() throws Exception {
        // nope is not a known type, and heart rate reading is denied with =0. In this run tulis
        // skips the nope record but writes s1, and reading nope yields an empty list rather than
        // an error.
        String out = run(
                CALL + "mintaIzin {\"tulis\":[\"steps\",\"nope\"],\"baca\":[\"steps\",\"heart_rate\"]}",
                "grant 7311" + PERMISSION + "WRITE_STEPS=1" + PERMISSION + "READ_STEPS=1" + PERMISSION + "READ_HEART_RATE=0",
                CALL + "tulis {\"catatan\":[{\"id\":\"x\",\"jenis\":\"nope\"},"
                        + "{\"id\":\"s1\",\"jenis\":\"steps\",\"mulai\":1700000000000,\"selesai\":1700003600000,\"jumlah\":1200}]}",
                CALL + "baca {\"jenis\":\"nope\",\"mulai\":1699990000000,\"selesai\":1700100000000}",
                CALL + "baca {\"jenis\":\"heart_rate\",\"mulai\":1699990000000,\"selesai\":1700100000000}",
                CALL + "ringkasan {\"mulai\":1699990000000,\"selesai\":1700100000000,\"mulaiTidur\":1699960000000}",
                CALL + "hapus {\"idsJatuhTempo\":[\"s1\"]}");

        // The trailing newline shows the request ends at READ_HEART_RATE, so nope added no
        // permission to it.
        assertTrue(out, out.contains("permissions 7311" + PERMISSION + "WRITE_STEPS" + PERMISSION + "READ_STEPS"
                + PERMISSION + "READ_HEART_RATE\n"));
        assertTrue(out, out.contains(RESULT + "mintaIzin ok [\"tulis:steps\",\"baca:steps\"]"));
        assertTrue(out, out.contains(RESULT + "tulis ok {\"dilewati\":1,\"tertulis\":1}"));
        assertTrue(out, out.contains(RESULT + "baca ok []"));
        // Reading a type whose permission was denied answers with the exception's name as the
        // error code.
        assertTrue(out, out.contains(RESULT + "baca error SecurityException"));
        // Without heart rate access the heart fields are null and no source is listed, yet the
        // app's own 1200 steps still count. beratKg and tidurMenit are absent here rather than
        // null.
        assertTrue(out, out.contains(RESULT + "ringkasan ok {\"detakMaks\":null,\"detakMin\":null,\"detakRata\":null,"
                + "\"jarakMeter\":null,\"kaloriAktif\":null,\"langkah\":1200,\"sumber\":[]}"));
        // Only the types this app may write are deleted.
        assertTrue(out, out.contains(RESULT + "hapus ok 1"));
    }

    @Test
    public void readsPastOnePage() throws Exception {
        // 2001 records, one second apart, so that the read has to go past one page.
        StringBuilder records = new StringBuilder("health insert com.example.fit [");
        // Timestamps run from 1700000000000 to 1700002000000, all inside the baca window used
        // below.
        for (int i = 0; i < 2001; i++) {
            records.append(i == 0 ? "" : ",").append("{\"jenis\":\"oxygen_saturation\",\"waktu\":")
                    .append(1700000000000L + i * 1000L).append(",\"persen\":97}");
        }
        String out = run(
                CALL + "mintaIzin {\"baca\":[\"oxygen_saturation\"]}",
                "grant 7311" + PERMISSION + "READ_OXYGEN_SATURATION=1",
                records + "]",
                CALL + "baca {\"jenis\":\"oxygen_saturation\",\"mulai\":1699990000000,\"selesai\":1700100000000}");

        // Splitting on the value yields one piece more than there are matches, hence the minus
        // one; every one of the 2001 records must come back.
        assertEquals(out, 2001, out.split("\"nilai\":97").length - 1);
    }

    @Test
    public void withoutHealthConnectOrActivity() throws Exception {
        // Android 13: Health Connect is an app; until it is installed nothing can be asked.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        // The first run is before any provider is installed, so status reports perlu_pembaruan and
        // mintaIzin fails with tidak_tersedia. bukaPengaturan opens the store page for the
        // provider's package instead of the settings screen.
        String out = run(CALL + "status", CALL + "mintaIzin {\"baca\":[\"steps\"]}", CALL + "bukaPengaturan");
        assertTrue(out, out.contains(RESULT + "status ok {\"izin\":[],\"layarAktif\":true,\"status\":\"perlu_pembaruan\"}"));
        assertTrue(out, out.contains(RESULT + "mintaIzin error tidak_tersedia"));
        assertTrue(out, out.contains("activity android.intent.action.VIEW market://details?id=com.google.android.apps.healthdata"));

        // Installed, it answers through its own permission screen (onActivityResult).
        PackageInfo provider = new PackageInfo();
        // Installing a package under the provider's name in the shadow package manager makes
        // Health Connect count as present for the next run.
        provider.packageName = "com.google.android.apps.healthdata";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);
        out = run(CALL + "mintaIzin {\"baca\":[\"steps\"]}", "grant 7311" + PERMISSION + "READ_STEPS=1", CALL + "status");
        // Once installed, the request goes through the ACTION_REQUEST_PERMISSIONS activity, so no
        // runtime permissions line appears, yet the grant line still answers it.
        assertTrue(out, out.contains("activity androidx.health.ACTION_REQUEST_PERMISSIONS"));
        assertFalse(out, out.contains("permissions 7311"));
        assertTrue(out, out.contains(RESULT + "mintaIzin ok [\"baca:steps\"]"));
        assertTrue(out, out.contains(RESULT + "status ok {\"izin\":[\"baca:steps\"],\"layarAktif\":true,\"status\":\"tersedia\"}"));

        // With no activity shown, no permission can be asked.
        Start.activity.pause().stop();
        // A one-element array lets the anonymous Result store the outcome for the assertion below.
        String[] answer = new String[1];
        // Called directly on the plugin instance, with empty arguments, after the activity was
        // paused and stopped.
        HealthConnectPlugin.instance.onMethodCall(new MethodCall("mintaIzin", new HashMap<>()), new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = "ok";
            }

            public void error(String code, String message, Object details) {
                answer[0] = code;
            }

            // Leaves answer[0] untouched, so an unimplemented reply would fail the equality check
            // with null.
            public void notImplemented() {
            }
        });
        assertEquals("tanpa_layar", answer[0]);
    }
}
