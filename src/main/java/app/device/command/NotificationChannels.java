/*
 * Static one-line wrappers around platform calls: three factories build HIGH-importance
 * notification channels and one builds a LOW-importance channel, each with a fixed id, name and
 * importance. Separate helpers then set vibration, badge, Do Not Disturb bypass or a description
 * on a channel. The channel objects are not registered here, so these settings must be applied
 * before the channel is passed to NotificationManager, which afterwards ignores most changes
 * except name and description. A few unrelated Context, View, ColorSpace and Duration wrappers
 * share the class.
 */
package app.device.command;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorSpace;
import android.view.View;

import java.time.Duration;

public abstract class NotificationChannels {

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void setMedicineDescription(NotificationChannel channel) {
        channel.setDescription("Waktunya minum obat sesuai jadwal yang Anda atur sendiri di aplikasi.");
    }

    public static void setWatchConnectionDescription(NotificationChannel channel) {
        channel.setDescription("Notifikasi tetap yang menjaga koneksi ke jam tangan");
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static NotificationChannel createMedicineChannel() {
        return new NotificationChannel("swhalal_obat", "Pengingat obat", NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Returns null until a channel with this id has been registered; the id matches
     * createWatchConnectionChannel.
     */
    public static NotificationChannel getWatchConnectionChannel(NotificationManager manager) {
        return manager.getNotificationChannel("watch_connection");
    }

    public static ColorSpace srgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    /**
     * Duration.ofDays counts each day as exactly 86,400 seconds, so this is 2,678,400 seconds.
     */
    public static Duration thirtyOneDays() {
        return Duration.ofDays(31L);
    }

    public static void setScheduleDescription(NotificationChannel channel) {
        channel.setDescription("Pengingat sebelum kegiatan itinerary rombongan Anda dimulai.");
    }

    /**
     * The started service must call startForeground shortly after starting, or the system stops it
     * with an error.
     */
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static void registerExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_EXPORTED lets broadcasts sent by other apps reach this receiver, not only this
        // app's own.
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void enableAutofill(View view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static NotificationChannel createScheduleChannel() {
        return new NotificationChannel("swhalal_jadwal", "Pengingat jadwal rombongan", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static NotificationChannel createEmergencyChannel() {
        return new NotificationChannel("swhalal_darurat", "Darurat (SOS)", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void bypassDnd(NotificationChannel channel) {
        channel.setBypassDnd(true);
    }

    /**
     * LOW importance means no sound and no heads-up pop-up, unlike the other three channels, which
     * use HIGH.
     */
    public static NotificationChannel createWatchConnectionChannel() {
        return new NotificationChannel("watch_connection", "Koneksi Smartwatch", NotificationManager.IMPORTANCE_LOW);
    }

    public static void setAlertDescription(NotificationChannel channel) {
        channel.setDescription("Detak jantung di luar batas, jamaah keluar area, jam atau HP tidak terhubung.");
    }

    public static void setBroadcastDescription(NotificationChannel channel) {
        // Muting this channel leaves SOS alerts audible only because they use the separate channel
        // from createEmergencyChannel.
        channel.setDescription("Siaran teks dan pesan dari pendamping rombongan. Boleh dibisukan tanpa memengaruhi peringatan darurat.");
    }
}
