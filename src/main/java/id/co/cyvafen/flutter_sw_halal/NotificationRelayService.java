/*
 * Forwards posted notifications from user-chosen apps to the connected watch as text messages.
 * Each notification must pass the notif_relay preferences: the master switch and the package
 * allow-list. Ongoing notifications and those with neither title nor text are skipped. What
 * remains is reduced to a one-line preview. A repeat of the same package and preview within a
 * 60-second window is dropped, and anything else is sent through WatchSession.sharedSession.
 */
package id.co.cyvafen.flutter_sw_halal;

import app.device.command.WatchSession;

import app.transfer.TransferHelper;

import android.app.Notification;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import watch.data.MessageInfo;

import java.util.HashSet;
import java.util.Set;

public class NotificationRelayService extends NotificationListenerService {

    /**
     * The set is cleared all at once when the window expires, so the window is fixed, not sliding.
     * A duplicate 59 s after the window start is dropped, while one at 61 s starts a new window
     * and is sent again.
     */
    public final HashSet<String> recentNotifications = new HashSet<>();
    public long windowStartTime = 0;
    private static final long WINDOW_DURATION_MS = 60000;

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn == null) return;

        SharedPreferences prefs = getSharedPreferences("notif_relay", MODE_PRIVATE);
        boolean masterEnabled = prefs.getBoolean("master_enabled", false);
        if (!masterEnabled) return;

        // The default is an empty set, so no package passes until a list has been saved.
        Set<String> enabledPackages = prefs.getStringSet("enabled_packages", new HashSet<String>());

        String packageName = sbn.getPackageName();

        if (enabledPackages == null || !enabledPackages.contains(packageName)) return;
        if (sbn.isOngoing()) return;

        Notification notification = sbn.getNotification();
        if (notification == null || notification.extras == null) return;

        Bundle extras = notification.extras;
        CharSequence titleSeq = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence textSeq = extras.getCharSequence(Notification.EXTRA_TEXT);

        String title = TextUtils.isEmpty(titleSeq) ? "" : titleSeq.toString();
        String text = TextUtils.isEmpty(textSeq) ? "" : textSeq.toString();

        if (title.isEmpty() && text.isEmpty()) return;

	// Example: title "Title" and text "Body" give "Title: Body". With only one of them present,
	// that one is used alone.
	String preview;
        if (title.isEmpty()) {
            preview = text;
        } else if (text.isEmpty()) {
            preview = title;
        } else {
            preview = title + ": " + text;
        }

        long now = System.currentTimeMillis();
        long elapsed = now - windowStartTime;
        if (elapsed > WINDOW_DURATION_MS) {
            recentNotifications.clear();
            windowStartTime = now;
        }

        // The key includes the package, so the same text from two different apps is sent twice.
        String dedupKey = packageName + "|" + preview;
        if (!recentNotifications.add(dedupKey)) {
            return;
        }

        TransferHelper channel = WatchSession.sharedSession;
        if (channel != null && preview != null && !preview.isEmpty()) {
            // Any send failure is swallowed so it cannot crash the listener. The key is already in
            // the set, so the same text is not retried within the window.
            try {
                channel.sendMessage(new MessageInfo(12, 200, preview));
            } catch (Throwable ignored) {
            }
        }
    }

}
