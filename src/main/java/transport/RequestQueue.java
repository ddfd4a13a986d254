/*
 * trySend, the executor tasks and the binder callbacks all share pending, requests and state under
 * this object's lock. trySend moves IDLE to CONNECTING by binding, onServiceConnected sets
 * CONNECTED and starts sendPending, and close or onRequestFinished set CLOSED. The Message sends
 * themselves run outside the lock on the client's executor, and each sent request gets its own
 * timeout timer.
 */
package transport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One binding to the Play services messenger service. Requests wait in pending until the service
 * is connected, then go out with their id in arg1 and replyTo pointing at a MessageHandler(0) on
 * the main looper, and wait in requests for their answer (30 s at most). When nothing is left the
 * service is unbound; a closed queue refuses new requests, so the client starts another one.
 */
public final class RequestQueue implements ServiceConnection {

    /**
     * Only IDLE triggers a bind, and CLOSED is the one state in which trySend refuses a request.
     */
    private static final int IDLE = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    public final MessengerIpcClient client;
    /**
     * Replies from the service arrive through this messenger on the main thread, via a Handler
     * that holds a MessageHandler tied to this queue.
     */
    public final Messenger replyTo =
            new Messenger(new Handler(Looper.getMainLooper(), new MessageHandler(0, this)));
    public final ArrayDeque<IpcRequest> pending = new ArrayDeque<>();
    /**
     * Keyed by request id, which sendPending also puts in arg1; it holds only sent requests that
     * still await an answer or their timeout.
     */
    public final SparseArray<IpcRequest> requests = new SparseArray<>();
    public int state = IDLE;
    public Messenger service;

    public RequestQueue(MessengerIpcClient client) {
        this.client = client;
    }

    public final synchronized boolean trySend(IpcRequest request) {
        switch (state) {
            case IDLE:
                pending.add(request);
                state = CONNECTING;
                Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms");
                // If binding fails, close runs at once and fails the request just queued, yet true
                // is still returned: the caller learns of the failure through the request's task.
                if (!client.appContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                    close("Unable to bind to service", null);
                }
                return true;
            case CONNECTING:
                pending.add(request);
                return true;
            case CONNECTED:
                pending.add(request);
                // Sending is handed to the executor so trySend returns without waiting on a binder
                // call.
                executor().execute(this::sendPending);
                return true;
            default:
                return false;
        }
    }

    private ScheduledExecutorService executor() {
        return client.executor;
    }

    private void sendPending() {
        while (true) {
            IpcRequest request;
            Messenger target;
            synchronized (this) {
                if (state != CONNECTED || pending.isEmpty()) {
                    return;
                }
                request = pending.poll();
                requests.put(request.id, request);
                target = service;
                // The timer is armed under the lock, before the send; if an answer has already
                // removed the id when it fires, timeout finds nothing and does nothing.
                executor().schedule(() -> timeout(request.id), 30, TimeUnit.SECONDS);
            }
            Message message = Message.obtain();
            message.what = request.what;
            message.arg1 = request.id;
            message.replyTo = replyTo;
            Bundle data = new Bundle();
            // Tells the service whether to answer with data or only acknowledge, with responseType
            // 0 meaning one-way.
            data.putBoolean("oneWay", request.responseType == 0);
            data.putString("pkg", client.appContext.getPackageName());
            data.putBundle("data", request.data);
            message.setData(data);
            try {
                // Sent outside the lock so a slow binder call does not hold up trySend or the
                // handling of incoming answers.
                target.send(message);
            } catch (RemoteException e) {
                // close also fails this request, since it already sits in requests; the next pass
                // of the loop then sees CLOSED and returns.
                close("Failed to send request", e);
            }
        }
    }

    private synchronized void timeout(int id) {
        IpcRequest request = requests.get(id);
        if (request != null) {
            Log.w("MessengerIpcClient", "Timing out request: " + id);
            requests.remove(id);
            request.fail(new IpcException("Timed out waiting for response", null));
            // A timed-out request can be the last one outstanding, so a timeout can be what
            // unbinds the service.
            onRequestFinished();
        }
    }

    /** Unbinds once no request waits to be sent or answered. Called under this queue's lock. */
    public final void onRequestFinished() {
        // Only a CONNECTED queue closes here; after this trySend returns false, and the client has
        // to start a new queue.
        if (state == CONNECTED && pending.isEmpty() && requests.size() == 0) {
            state = CLOSED;
            client.appContext.unbindService(this);
        }
    }

    /** Fails every request still waiting and refuses new ones. */
    public final synchronized void close(String reason, Throwable cause) {
        if (state == CLOSED) {
            return;
        }
        // An IDLE queue never bound. A bind that failed in trySend leaves state CONNECTING, so
        // unbindService then throws IllegalArgumentException, which is caught.
        if (state == CONNECTED || state == CONNECTING) {
            try {
                client.appContext.unbindService(this);
            } catch (IllegalArgumentException ignored) {
                // never bound
            }
        }
        // State is set before any task is failed, so a trySend made while the failures go out is
        // refused.
        state = CLOSED;
        IpcException failure = new IpcException(reason, cause);
        for (IpcRequest request : pending) {
            request.fail(failure);
        }
        pending.clear();
        for (int i = 0; i < requests.size(); i++) {
            requests.valueAt(i).fail(failure);
        }
        requests.clear();
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        synchronized (this) {
            if (binder == null) {
                close("Null service connection", null);
                return;
            }
            // The Messenger is set in the same locked step that sets CONNECTED, so sendPending
            // never sees a null target.
            service = new Messenger(binder);
            state = CONNECTED;
        }
        // Runs after the lock is released and sends the requests that queued up while the bind was
        // in progress.
        executor().execute(this::sendPending);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Losing the service fails every request still pending or awaiting an answer.
        close("Service disconnected", null);
    }
}
