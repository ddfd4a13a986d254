/*
 * Boots the app under Robolectric with a one-line start script that turns the watch_service pref
 * on, then drives Start.run with channel commands and searches everything it printed. The script
 * path reaches the app only through the JVM-wide "script" system property, which is set before the
 * test runs and cleared after the class. The test first checks the cached engine and the channel
 * replies in the printed text. It then checks that the foreground service was restored from the
 * pref, and that the activity is attached to the session and the health plugin and detached again
 * once it stops.
 */
package id.co.cyvafen.flutter_sw_halal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.device.command.ChatMute;
import app.device.command.HealthConnectPlugin;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.BootApp;
import start.Start;

/** The app boots the way the start boots it (prefs watch_service/enabled = true). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class StartTest {
    @BeforeClass
    public static void script() throws Exception {
        File script = File.createTempFile("start", ".txt");
        // The single line sets the pref named in the class comment; the running-service and
        // notification checks below depend on it.
        Files.write(script.toPath(), Arrays.asList("pref watch_service enabled true"));
        System.setProperty("script", script.getPath());
    }

    @AfterClass
    public static void noScript() {
        // System properties outlive the class, so clearing this one keeps later test classes in
        // the same JVM from reading the script.
        System.clearProperty("script");
    }

    @Test
    public void boots() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Start.run(Arrays.asList(
                "call id.co.cyvafen.crpprobe/method connectionStatus",
                "listen id.co.cyvafen.crpprobe/events",
                "call id.co.cyvafen.nadi/health_connect status"), new PrintStream(printed, true));
        // Sent after Start.run so the engine exists; the null callback ignores any reply, and the
        // printed invoke line is what the last channel check looks for.
        ChatMute.pushChannel.invokeMethod("tokenBaru", "t1", null);
        String out = printed.toString();

        // The engine is cached and its Dart side reaches the four channels.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SmartwatchApplication);
        assertTrue(FlutterEngineCache.INSTANCE.engines.containsKey("sw_halal_engine"));
        assertTrue(out, out.contains("result id.co.cyvafen.crpprobe/method connectionStatus ok {\"connected\":false"));
        assertTrue(out, out.contains("result id.co.cyvafen.crpprobe/events listen ok null"));
        assertTrue(out, out.contains("result id.co.cyvafen.nadi/health_connect status "));
        // A status result alone could still be notImplemented, so that answer is ruled out here.
        assertFalse(out, out.contains("status notImplemented"));
        assertTrue(out, out.contains("invoke id.co.cyvafen.nadisafar/push tokenBaru \"t1\""));

        // The service was restored from the prefs and shows its notification.
        assertTrue(WatchForegroundService.running);
        assertTrue(out, out.contains(" watch_connection "));

        // onStart attached the activity, onStop detaches it.
        MainActivity activity = Start.activity.get();
        assertSame(activity, SmartwatchApplication.session.activity);
        assertSame(activity, HealthConnectPlugin.instance.activityRef.get());
        // Pause comes before stop, as the activity lifecycle orders them; afterwards the plugin's
        // reference field itself must be null, not merely an emptied reference.
        Start.activity.pause().stop();
        assertNull(SmartwatchApplication.session.activity);
        assertNull(HealthConnectPlugin.instance.activityRef);
    }
}
