/*
 * Checks which notifications NotificationRelayService passes on to a connected watch. Before each
 * test the notif_relay preferences turn the master switch on and allow only com.whatsapp. Results
 * are read either from the watch's received frames in the script output or from the WatchLink log
 * lines that carry each sent message. The tests cover a repeat within the window, an unlisted app,
 * ongoing and empty notifications, the master switch and the end of the window.
 */
package id.co.cyvafen.flutter_sw_halal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.SharedPreferences;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import start.BootApp;

/** An allowed app's notification goes to the connected watch as a message; the rest is dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class NotificationRelayTest {
    private SharedPreferences prefs;

    @Before
    public void relayOn() {
        // commit writes the preferences synchronously, so the service reads them on its first
        // post.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("notif_relay", 0);
        prefs.edit().putBoolean("master_enabled", true)
                .putStringSet("enabled_packages", Collections.singleton("com.whatsapp")).commit();
    }

    /** The messages the watch client's sendMessage was given. */
    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WatchLink")) {
            if (item.msg.startsWith("msg: ")) {
                // 5 is the length of the "msg: " prefix.
                messages.add(item.msg.substring(5));
            }
        }
        return messages;
    }

    /** The watch gets the message frame once; a repeat and an unlisted app write nothing. */
    @Test
    public void relaysAnAllowedAppOnce() throws Exception {
        // The second line repeats the first exactly and the third comes from an app not in the
        // allowed set.
        String out = WatchScript.connected("notify com.whatsapp Ali Halo apa kabar",
                "notify com.whatsapp Ali Halo apa kabar", "notify com.other Bob Hai");
        // Command 0x41, frame length 0x19, message type 12, then the text.
        String message = HexFormat.of().formatHex("Ali: Halo apa kabar".getBytes(StandardCharsets.UTF_8));
        // The six header bytes plus the 19 bytes of "Ali: Halo apa kabar" give the frame length of
        // 25, 0x19, so the length counts the whole frame.
        assertTrue(out, out.contains("watch got feea1019410c" + message + "\n"));
        assertEquals(out, 1, WatchScript.count(out, "watch got"));
    }

    @Test
    public void dropsWhatTheRulesExclude() throws Exception {
        WatchScript.connected();
        NotificationRelayService relay = Robolectric.buildService(NotificationRelayService.class).create().get();
        // An ongoing notification is dropped.
        relay.onNotificationPosted(posted("com.whatsapp", "Ali", "sedang memutar", true));
        // One with empty title and text is dropped.
        relay.onNotificationPosted(posted("com.whatsapp", "", "", false));
        // With an empty title only the text is sent, without a "title: " prefix.
        relay.onNotificationPosted(posted("com.whatsapp", "", "Halo", false));
        prefs.edit().putBoolean("master_enabled", false).commit();
        // With the master switch off, even an allowed app is dropped.
        relay.onNotificationPosted(posted("com.whatsapp", "Ali", "lagi", false));
        assertEquals(Collections.singletonList("Halo"), sent());
    }

    @Test
    public void repeatPassesOnceTheWindowHasEnded() throws Exception {
        WatchScript.connected();
        NotificationRelayService relay = Robolectric.buildService(NotificationRelayService.class).create().get();
        relay.onNotificationPosted(posted("com.whatsapp", "Ali", "", false));
        // Moves the window start back by 60001 ms, one more than a minute, so the same post is no
        // longer a repeat.
        relay.windowStartTime -= 60001;
        relay.onNotificationPosted(posted("com.whatsapp", "Ali", "", false));
        // With empty text the title alone is sent.
        assertEquals(Arrays.asList("Ali", "Ali"), sent());
    }

    /**
     * Builds a post on channel "messages" with id 1, uid 10001, the current user and the current
     * time, so only package, title, text and ongoing vary.
     */
    private static StatusBarNotification posted(String packageName, String title, String text, boolean ongoing) {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = new Notification.Builder(app, "messages").setContentTitle(title)
                .setContentText(text).setOngoing(ongoing).build();
        return new StatusBarNotification(packageName, packageName, 1, null, 10001, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
