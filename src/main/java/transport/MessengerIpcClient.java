/*
 * Keeps one process-wide client that passes each IpcRequest to a RequestQueue and returns the
 * request's Task. enqueue tries the current queue first. When that queue refuses the request,
 * enqueue replaces it with a fresh RequestQueue and sends there. Both methods are synchronized, so
 * queue replacement and lazy creation happen on one thread at a time.
 */
package transport;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.common.util.concurrent.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class MessengerIpcClient {

    public static MessengerIpcClient instance;
    public Context appContext;
    public ScheduledExecutorService executor;
    public RequestQueue queue;
    public int state;

    public final synchronized Task enqueue(IpcRequest ipcRequest) {
        if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
            Log.d("MessengerIpcClient", "Queueing ".concat(ipcRequest.toString()));
        }

        if (!this.queue.trySend(ipcRequest)) {
            RequestQueue newQueue = new RequestQueue(this);
            this.queue = newQueue;
            newQueue.trySend(ipcRequest);
        }

        return ipcRequest.taskSource.task;
    }

    /**
     * Lazily builds the single instance with a one-thread scheduled executor and the application
     * context, so the caller's own context is not retained.
     */
    public static synchronized MessengerIpcClient getInstance(Context context) {
        if (instance == null) {
            ScheduledExecutorService unconfigurableScheduledExecutorService = Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new NamedThreadFactory("MessengerIpcClient")));
            MessengerIpcClient client = new MessengerIpcClient();

            client.queue = new RequestQueue(client);
            client.state = 1;
            client.executor = unconfigurableScheduledExecutorService;
            client.appContext = context.getApplicationContext();
            instance = client;
        }

        return instance;
    }
}
