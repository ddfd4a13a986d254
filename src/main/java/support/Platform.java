package support;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import app.device.command.NotificationChannels;
import app.ble.GattConnection;
import app.device.protocol.PacketQueue;
import sync.Dispatcher;

/**
 * prepare creates the app's notification channels that a posted notification may name (creating
 * an existing channel only updates its name and description). release drops
 * the process-wide state of a closed watch link (its writer, the frames waiting for it and the
 * protocol version), so no frame is written to it any more.
 */
public final class Platform {
    private Platform() {
    }

    public static void prepare(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        NotificationChannel alert = new NotificationChannel("swhalal_alert", "Peringatan", NotificationManager.IMPORTANCE_HIGH);
        NotificationChannels.setAlertDescription(alert);
        NotificationChannels.enableVibration(alert);
        manager.createNotificationChannel(alert);
        NotificationChannel medicine = NotificationChannels.createMedicineChannel();
        NotificationChannels.setMedicineDescription(medicine);
        manager.createNotificationChannel(medicine);
        NotificationChannel schedule = NotificationChannels.createScheduleChannel();
        NotificationChannels.setScheduleDescription(schedule);
        manager.createNotificationChannel(schedule);
        NotificationChannel emergency = NotificationChannels.createEmergencyChannel();
        NotificationChannels.enableVibration(emergency);
        NotificationChannels.bypassDnd(emergency);
        manager.createNotificationChannel(emergency);
    }

    public static void release() {
        Dispatcher.instance.writer = null;
        PacketQueue.getInstance().clear();
        GattConnection.instance.protocolVersion = null;
    }
}
