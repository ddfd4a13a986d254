package id.co.cyvafen.flutter_sw_halal;

import app.device.command.NotificationChannels;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

/**
 * Service latar depan yang menjaga proses (dan koneksi jam) tetap hidup, dengan notifikasi tetap di kanal
 * watch_connection. Tipe lokasi ikut hanya bila izin lokasi sudah diberikan; start() berikutnya menilai ulang.
 */
public final class WatchForegroundService extends Service {
    public static final String ACTION_UPDATE_STATUS = "id.co.cyvafen.flutter_sw_halal.UPDATE_STATUS";
    private static final int NOTIFICATION_ID = 1001;

    /** The service is between onCreate and onDestroy. */
    public static boolean running;
    /** The running foreground service includes the location type. */
    public static boolean hasLocation;
    /** The service ought to run: set by setEnabled, and by start (only called while it is enabled). */
    public static boolean shouldStart;

    private String title;
    private String text = "Menjaga koneksi ke jam tangan";

    /** (Re)starts the service in the foreground; may throw where the system refuses a start from the background. */
    public static void start(Context context) {
        shouldStart = true;
        NotificationChannels.startForegroundService(context, new Intent(context, WatchForegroundService.class));
    }

    /** Stored in prefs watch_service/enabled, which the app reads when its process starts. */
    public static void setEnabled(Context context, boolean enabled) {
        shouldStart = enabled;
        context.getSharedPreferences("watch_service", MODE_PRIVATE).edit().putBoolean("enabled", enabled).apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        title = getApplicationInfo().loadLabel(getPackageManager()).toString();
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (NotificationChannels.getWatchConnectionChannel(manager) == null) {
            NotificationChannel channel = NotificationChannels.createWatchConnectionChannel();
            NotificationChannels.setWatchConnectionDescription(channel);
            NotificationChannels.hideBadge(channel);
            manager.createNotificationChannel(channel);
        }
    }

    /** Every start (re)posts the notification; UPDATE_STATUS first replaces its title and text with the extras given. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_UPDATE_STATUS.equals(intent.getAction())) {
            if (intent.getStringExtra("title") != null) {
                title = intent.getStringExtra("title");
            }
            if (intent.getStringExtra("text") != null) {
                text = intent.getStringExtra("text");
            }
        }
        boolean location = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        Notification notification = buildNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
                    | (location ? ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION : 0));
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        hasLocation = location;
        return START_STICKY;
    }

    private Notification buildNotification() {
        Notification.Builder builder = new Notification.Builder(this, "watch_connection")
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    @Override
    public void onDestroy() {
        running = false;
        hasLocation = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
