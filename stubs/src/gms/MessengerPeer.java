// Stands in for Google Play services' side of the messenger IPC (the GmsCore service the
// MessengerIpcClient binds to; not obtainable). It takes each request Message and answers on its
// replyTo with the same request id (arg1): "unsupported" for a request type (what) it does not
// serve, "ack" for a one-way request, otherwise a "data" Bundle: this stand-in serves by echoing
// the request's own data. Requests received are kept in order.
package gms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MessengerPeer implements Handler.Callback {
    public final Set<Integer> supported;
    public final List<Bundle> received = new ArrayList<>();
    public final Messenger messenger;

    public MessengerPeer(Looper looper, Integer... supportedWhat) {
        supported = new HashSet<>(Arrays.asList(supportedWhat));
        messenger = new Messenger(new Handler(looper, this));
    }

    @Override
    public boolean handleMessage(Message message) {
        Bundle request = message.getData();
        received.add(request);
        Bundle answer = new Bundle();
        if (!supported.contains(message.what)) {
            answer.putBoolean("unsupported", true);
        } else if (request.getBoolean("oneWay", false)) {
            answer.putBoolean("ack", true);
        } else {
            answer.putBundle("data", request.getBundle("data"));
        }
        Message reply = Message.obtain();
        reply.arg1 = message.arg1;
        reply.setData(answer);
        try {
            message.replyTo.send(reply);
        } catch (RemoteException e) {
            return false;
        }
        return true;
    }
}
