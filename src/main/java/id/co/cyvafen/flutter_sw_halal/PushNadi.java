/*
 * Handles incoming FCM messages and token refreshes. If the message has no data map yet, one is
 * built from its bundle. Messages whose "segarkan" value is in ChatMute.mutedTypes are posted to
 * the main looper as a TaskRunner carrying "pushMasuk" and a copy of the data. All other messages
 * become a system notification built from judul, isi, kanal and alert_id, each with a fallback.
 * New tokens are posted the same way under "tokenBaru".
 */
package id.co.cyvafen.flutter_sw_halal;

import kotlin.collections.CollectionsKt;

import app.device.command.ChatMute;

import com.google.firebase.messaging.RemoteMessage;

import app.worker.TaskRunner;

import kotlin.jvm.internal.Intrinsics;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.util.ArrayMap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;

import notification.BigTextStyle;
import notification.NotificationBuilder;

/** Penerima pesan push FCM untuk Nadi Safar. Pesan yang jenis "segarkan"-nya terdaftar di {@link ChatMute} diteruskan ke Dart di thread utama; selain itu ditampilkan sebagai notifikasi sistem. */
public final class PushNadi extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // The map is built once and stored on the message, so later reads reuse it.
        if (message.data == null) {
            ArrayMap map = new ArrayMap(0);
            BaseBundle bundle = message.bundle;
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    // Keys starting with google. or gcm., and the keys from, message_type and
                    // collapse_key, are transport metadata and are left out. Values that are not
                    // strings are dropped as well.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key"))
                        map.put(key, value);
                }
            }
            message.data = map;
        }
        ArrayMap data = message.data;
        Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
        // If the data has no segarkan key, get returns null. The message is then shown as a
        // notification unless mutedTypes contains null.
        if (CollectionsKt.contains(ChatMute.mutedTypes, data.get("segarkan"))) {
            // The data is copied into a new HashMap, so the runnable gets a map of its own.
            HashMap arguments = new HashMap(data);
            new Handler(Looper.getMainLooper()).post(new TaskRunner(10, "pushMasuk", arguments));
            return;
        }
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        NotificationManager notificationManager = applicationContext.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            Intent launchIntentForPackage = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
            PendingIntent contentIntent = null;
            // Without a launch intent, contentIntent stays null and tapping the notification does
            // nothing.
            if (launchIntentForPackage != null) {
                launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share and
                // refresh one PendingIntent. FLAG_IMMUTABLE meets the mutability flag that recent
                // Android versions require.
                contentIntent = PendingIntent.getActivity(applicationContext, 0, launchIntentForPackage, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            Object alertId = data.get("alert_id");
            if (alertId == null) {
                // Without alert_id, the key is title plus body, so two pushes with identical text
                // replace each other. A missing part concatenates as "null".
                alertId = "" + data.get("judul") + data.get("isi");
            }
            Object channelId = data.get("kanal");
            if (channelId == null) {
                channelId = "swhalal_alert";
            }
            NotificationBuilder notificationBuilder = new NotificationBuilder(applicationContext, (String) channelId);
            notificationBuilder.notification.icon = android.R.drawable.ic_dialog_info;
            String title = (String) data.get("judul");
            if (title == null) {
                title = "Nadi Safar";
            }
            notificationBuilder.contentTitle = NotificationBuilder.limitLength(title);
            String text = (String) data.get("isi");
            if (text == null) {
                text = "";
            }
            notificationBuilder.contentText = NotificationBuilder.limitLength(text);
            BigTextStyle bigTextStyle = new BigTextStyle();
            String bigText = (String) data.get("isi");
            bigTextStyle.bigText = NotificationBuilder.limitLength(bigText != null ? bigText : "");
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
            notificationBuilder.contentIntent = contentIntent;
            Notification notification = notificationBuilder.build();
            Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
            try {
                // The id is 7100 plus the low 16 bits of the key's hash, so it lies between 7100
                // and 72635. For example, a hash of 0x10005 gives 7105. Keys whose hashes share
                // their low 16 bits replace each other's notification.
                notificationManager.notify(7100 + (alertId.hashCode() & 65535), notification);
            } catch (SecurityException e) {
                // The SecurityException is logged and swallowed, so the message handler still
                // returns normally.
                Log.w("NadiSafarPush", "notifikasi ditolak: " + e.getMessage());
            }
        }
    }

    /** Token baru diteruskan ke Dart di thread utama. */
    @Override
    public final void onNewToken(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        new Handler(Looper.getMainLooper()).post(new TaskRunner(10, "tokenBaru", token));
    }
}
