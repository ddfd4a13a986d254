package id.co.cyvafen.flutter_sw_halal;

import kotlin.collections.CollectionsKt;

import app.device.command.ChatMute;

import app.transfer.IncomingMessage;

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
import java.util.Set;

import notification.BigTextStyle;
import notification.NotificationBuilder;

/** Penerima pesan push FCM untuk Nadi Safar. Pesan yang jenis "segarkan"-nya terdaftar di {@link ChatMute} diteruskan ke Dart di thread utama; selain itu ditampilkan sebagai notifikasi sistem. */
public final class PushNadi extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(IncomingMessage message) {
        // The map is built only once, from the raw bundle: only String values are kept, and keys
        // starting with google. or gcm. are dropped, as are from, message_type and collapse_key.
        if (message.data == null) {
            ArrayMap map = new ArrayMap(0);
            BaseBundle bundle = message.bundle;
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String str = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key"))
                        map.put(key, str);
                }
            }
            message.data = map;
        }
        ArrayMap data = message.data;
        Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
        // When the segarkan value is in ChatMute.mutedTypes, a copy of the data goes to Dart as
        // pushMasuk on the main thread and no notification is shown.
        if (CollectionsKt.contains(ChatMute.mutedTypes, data.get("segarkan"))) {
            HashMap hashMap = new HashMap(data);
            new Handler(Looper.getMainLooper()).post(new TaskRunner(10, "pushMasuk", hashMap));
            return;
        }
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        NotificationManager notificationManager = applicationContext.getSystemService(NotificationManager.class);
        // Without a NotificationManager the message is dropped silently.
        if (notificationManager != null) {
            Intent launchIntentForPackage = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
            PendingIntent activity = null;
            // Without a launch intent, the notification is still shown but has no tap action.
            if (launchIntentForPackage != null) {
                launchIntentForPackage.setFlags(335544320);
                activity = PendingIntent.getActivity(applicationContext, 0, launchIntentForPackage, 201326592);
            }
            Object obj = data.get("alert_id");
            // Missing alert_id falls back to title plus body; judul absent and isi "x" gives
            // "nullx".
            if (obj == null) {
                obj = "" + data.get("judul") + data.get("isi");
            }
            Object obj2 = data.get("kanal");
            if (obj2 == null) {
                // Used when kanal is absent.
                obj2 = "swhalal_alert";
            }
            NotificationBuilder notificationBuilder = new NotificationBuilder(applicationContext, (String) obj2);
            notificationBuilder.notification.icon = android.R.drawable.ic_dialog_info;
            String str = (String) data.get("judul");
            if (str == null) {
                str = "Nadi Safar";
            }
            notificationBuilder.contentTitle = NotificationBuilder.limitLength(str);
            String str2 = (String) data.get("isi");
            if (str2 == null) {
                str2 = "";
            }
            notificationBuilder.contentText = NotificationBuilder.limitLength(str2);
            BigTextStyle bigTextStyle = new BigTextStyle();
            String str3 = (String) data.get("isi");
            bigTextStyle.bigText = NotificationBuilder.limitLength(str3 != null ? str3 : "");
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setFlag(16, true);
            notificationBuilder.contentIntent = activity;
            Notification build = notificationBuilder.build();
            Intrinsics.checkNotNullExpressionValue(build, "build(...)");
            try {
                // The id is 7100 plus the low 16 bits of the key's hash, so 7100 to 72635. The
                // same key replaces its earlier notification, and different keys can collide.
                notificationManager.notify(7100 + (((String) obj).hashCode() & 65535), build);
            } catch (SecurityException e) {
                Log.w("NadiSafarPush", "notifikasi ditolak: " + e.getMessage());
            }
        }
    }

    /** Token baru diteruskan ke Dart di thread utama. */
    @Override
    public final void onNewToken(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        Set set = ChatMute.mutedTypes;
        new Handler(Looper.getMainLooper()).post(new TaskRunner(10, "tokenBaru", token));
    }
}
