// Stands in for Firebase's CustomThreadFactory: each thread it makes sets its priority and StrictMode policy, then
// runs its task (TaskRunner kind 17).
package executor;

import android.os.StrictMode;

import app.worker.TaskRunner;

import java.util.concurrent.ThreadFactory;

public final class ThreadConfig implements ThreadFactory {
    public final int priority;
    public final StrictMode.ThreadPolicy policy;

    public ThreadConfig(int priority, StrictMode.ThreadPolicy policy) {
        this.priority = priority;
        this.policy = policy;
    }

    @Override
    public Thread newThread(Runnable task) {
        return new Thread(new TaskRunner(17, this, task));
    }
}
