package id.co.cyvafen.flutter_sw_halal;

import static id.co.cyvafen.flutter_sw_halal.WatchScript.CALL;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.BootApp;
import start.Start;

/** The background service, driven from Dart, restarted by MainActivity while it is enabled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class BackgroundServiceTest {
    @Test
    public void runsUpdatesAndStops() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(printed, true);
        Start.run(Arrays.asList(CALL + "startBackgroundService",
                CALL + "updateBackgroundStatus {\"title\":\"Jam tersambung\",\"text\":\"Baterai 80%\"}",
                "grant 1003 android.permission.ACCESS_FINE_LOCATION=1",
                CALL + "naikkanFgsKeLokasi", CALL + "foregroundServicePunyaLokasi",
                CALL + "tampilkanNotifikasi {\"judul\":\"Pengingat\",\"isi\":\"Minum air\"}"), out);
        String text = printed.toString();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(text, text.contains("notification 1001 watch_connection SW Halal | Menjaga koneksi ke jam tangan"));
        assertTrue(text, text.contains("notification 1001 watch_connection Jam tersambung | Baterai 80%"));
        // The restart with location is queued, so the flag reads false until the service has started again.
        assertTrue(text, text.contains("naikkanFgsKeLokasi ok false"));
        assertTrue(text, text.contains("foregroundServicePunyaLokasi ok true"));
        // A reminder posted with the default id leaves the service's notification in place.
        assertTrue(text, text.contains("notification 1 swhalal_alert Pengingat | Minum air"));
        List<String> channels = new ArrayList<>();
        for (StatusBarNotification shown : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            channels.add(shown.getNotification().getChannelId());
        }
        assertTrue(channels.toString(), channels.contains("watch_connection") && channels.contains("swhalal_alert"));

        // The system stops the service; the next MainActivity start brings it back, as it is still enabled.
        app.stopService(new Intent(app, WatchForegroundService.class));
        Start.run(Arrays.asList(CALL + "backgroundServiceState", CALL + "stopBackgroundService"), out);
        text = printed.toString();
        assertTrue(text, text.contains("backgroundServiceState ok {\"enabled\":true,\"notificationsAllowed\":false,\"running\":true}"));
        assertFalse(WatchForegroundService.running);
        assertFalse(app.getSharedPreferences("watch_service", 0).getBoolean("enabled", true));
    }
}
