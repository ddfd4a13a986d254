// Stands in for Firebase's CustomThreadFactory: the priority and StrictMode policy that TaskRunner kind 17 sets on
// the thread before it runs its task.
package executor;

import android.os.StrictMode;

public final class ThreadConfig {
    public final int priority;
    public final StrictMode.ThreadPolicy policy;

    public ThreadConfig(int priority, StrictMode.ThreadPolicy policy) {
        this.priority = priority;
        this.policy = policy;
    }
}
