// Stands in for the watch vendor SDK's serial-transport listener of a watch-face service (not
// obtainable). Mode 3 serves LordanixWFService, any other mode LordanixWatchfaceService; callback
// is the ServiceHolder of that service. It keeps what the transport reports (the last payload and its
// channel, the last error and write status) and wakes the service waiting on its lock.
package serial;

import com.lordanix.watchfacelibrary.LordanixWFService;
import com.lordanix.watchfacelibrary.LordanixWatchfaceService;

import holder.ServiceHolder;

public final class SerialTransportListener {
    public final int mode;
    public final Object callback;
    public byte channel;
    public byte[] received;
    public int error;
    public int writeStatus;

    public SerialTransportListener(int mode, Object callback) {
        this.mode = mode;
        this.callback = callback;
    }

    public void onData(byte channel, byte[] payload) {
        this.channel = channel;
        this.received = payload;
        wake();
    }

    public void onError(int code) {
        this.error = code;
        wake();
    }

    public void onWriteResult(int status) {
        this.writeStatus = status;
        if (status != 0) {
            this.error = status;
        }
        wake();
    }

    private void wake() {
        Object service = ((ServiceHolder) callback).service;
        Object lock = mode == 3 ? ((LordanixWFService) service).lock : ((LordanixWatchfaceService) service).lock;
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
