// Stands in for the watch SDK's Handler bound to an owner (kind 1: the proxy's TCP client, whose server messages it
// delivers on its looper).
package handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import tcp.TcpClient;

public final class OwnerHandler extends Handler {
    public final Object owner;
    public final int kind;

    public OwnerHandler(Object owner, Looper looper, int kind) {
        super(looper);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        if (kind == 1 && msg.what == 1) {
            TcpClient connection = (TcpClient) owner;
            connection.mServerMessage = (byte[]) msg.obj;
            if (connection.mMessageListener != null) {
                connection.mMessageListener.onMessage((byte[]) msg.obj);
            }
        }
    }
}
