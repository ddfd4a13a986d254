// Stands in for the watch SDK's TCP client of the network proxy (TaskRunner kind 4): run() connects to host:port
// on its own thread and hands every block the server sends to mHandler (what = 1, obj = the bytes), which passes
// it to mMessageListener on the handler's looper.
package tcp;

import android.os.Handler;

import dispatch.DispatchListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

public final class TcpClient implements Runnable {
    public volatile Socket mSocket;
    public Handler mHandler;
    public String host;
    public int port;
    public volatile DispatchListener mMessageListener;
    public volatile boolean isAppConnect;
    public volatile byte[] mServerMessage;

    @Override
    public void run() {
        try {
            Socket socket = new Socket(host, port);
            mSocket = socket;
            isAppConnect = true;
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                mHandler.obtainMessage(1, Arrays.copyOf(buffer, n)).sendToTarget();
            }
        } catch (IOException e) {
            // a refused or dropped connection ends the client
        }
        isAppConnect = false;
    }

    /** A write failed: the connection is closed. */
    public void onSendFailed() {
        isAppConnect = false;
        Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
