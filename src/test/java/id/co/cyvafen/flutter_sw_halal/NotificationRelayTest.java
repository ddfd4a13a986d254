package id.co.cyvafen.flutter_sw_halal;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.content.SharedPreferences;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import app.device.command.WatchSession;
import app.transfer.TransferHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import start.BootApp;
import start.Start;

/** J30: an allowed app's notification goes to the watch client's sendMessage; the rest is dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class NotificationRelayTest {
    private SharedPreferences prefs;

    @Before
    public void watchConnected() {
        // What connect sets: the watch client the relay sends through.
        WatchSession.sharedSession = new TransferHelper(1);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("notif_relay", 0);
        prefs.edit().putBoolean("master_enabled", true)
                .putStringSet("enabled_packages", Collections.singleton("com.whatsapp")).commit();
    }

    @After
    public void watchGone() {
        WatchSession.sharedSession = null;
    }

    /** The messages sendMessage was given. */
    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WatchLink")) {
            if (item.msg.startsWith("msg: ")) {
                messages.add(item.msg.substring(5));
            }
        }
        return messages;
    }

    @Test
    public void relaysAnAllowedAppOnce() throws Exception {
        Start.run(Arrays.asList("notify com.whatsapp Ali Halo apa kabar", "notify com.whatsapp Ali Halo apa kabar"),
                new PrintStream(new ByteArrayOutputStream()));
        assertEquals(Collections.singletonList("Ali: Halo apa kabar"), sent());
    }

    @Test
    public void dropsWhatTheRulesExclude() {
        NotificationRelayService relay = Robolectric.buildService(NotificationRelayService.class).create().get();
        relay.onNotificationPosted(posted("com.other", "Bob", "Hai", false));
        relay.onNotificationPosted(posted("com.whatsapp", "Ali", "sedang memutar", true));
        relay.onNotificationPosted(posted("com.whatsapp", "", "", false));
        relay.onNotificationPosted(posted("com.whatsapp", "", "Halo", false));
        prefs.edit().putBoolean("master_enabled", false).commit();
        relay.onNotificationPosted(posted("com.whatsapp", "Ali", "lagi", false));
        assertEquals(Collections.singletonList("Halo"), sent());
    }

    @Test
    public void repeatPassesOnceTheWindowHasEnded() {
        NotificationRelayService relay = Robolectric.buildService(NotificationRelayService.class).create().get();
        relay.onNotificationPosted(posted("com.whatsapp", "Ali", "", false));
        relay.windowStartTime -= 60001;
        relay.onNotificationPosted(posted("com.whatsapp", "Ali", "", false));
        assertEquals(Arrays.asList("Ali", "Ali"), sent());
    }

    private static StatusBarNotification posted(String packageName, String title, String text, boolean ongoing) {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = new Notification.Builder(app, "messages").setContentTitle(title)
                .setContentText(text).setOngoing(ongoing).build();
        return new StatusBarNotification(packageName, packageName, 1, null, 10001, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
