// Stands in for two library classes the app's code calls by this one name: the watch SDK's file-transfer
// callback (notifyListener, TaskRunner kind 4), which runs the registered listener, and Firebase's completer of a
// scheduled future (future and fail, TaskRunner's default kind).
package callback;

import com.google.firebase.concurrent.DelegatingScheduledFuture;

public final class CompletionCallback {
    public final DelegatingScheduledFuture future;
    public volatile Runnable listener;

    public CompletionCallback(DelegatingScheduledFuture future) {
        this.future = future;
    }

    public void notifyListener() {
        Runnable current = listener;
        if (current != null) {
            current.run();
        }
    }

    public void fail(Exception e) {
        future.setException(e);
    }
}
