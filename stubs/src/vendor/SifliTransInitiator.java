// Stands in for the SiFli (Lordanix) watch-face transfer starter of the watch vendor's SDK (not obtainable): it hands
// the image, as a PNG file, to the Lordanix watch-face service, which sends it over the serial transport (the app's
// LordanixGattCallback and MessageHandler); its monitor reports the service's progress and state broadcasts.
package vendor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lordanix.watchfacelibrary.LordanixWatchfaceService;

import java.io.ByteArrayOutputStream;

import app.ble.GattConnection;
import app.transfer.BackgroundTasks;
import background.BackgroundTransInitiator;
import config.Globals;
import lordanix.WatchFaceMonitor;

public final class SifliTransInitiator extends BackgroundTransInitiator {
    public WatchFaceMonitor watchFaceMonitor;
    public int packetSize;

    @Override
    protected int fileType() {
        return 2;
    }

    @Override
    protected byte[] encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public void startTransfer() {
        if (watchFaceMonitor != null) {
            watchFaceMonitor.initiator = this;
        }
        data = encodeBitmaps();
        BackgroundTasks.instance.current = this;
        if (data.length == 0 || GattConnection.instance.gatt == null) {
            fail(1);
            return;
        }
        if (callback != null) {
            callback.reportTransferStarting();
        }
        Context context = Globals.appContext;
        context.startService(new Intent(context, LordanixWatchfaceService.class)
                .putExtra(LordanixWatchfaceService.EXTRA_FILE, data)
                .putExtra(LordanixWatchfaceService.EXTRA_DEVICE, GattConnection.instance.gatt.getDevice().getAddress())
                .putExtra(LordanixWatchfaceService.EXTRA_PACKET_LENGTH, packetSize)
                .putExtra(LordanixWatchfaceService.EXTRA_TIMEOUT, timeout));
    }
}
