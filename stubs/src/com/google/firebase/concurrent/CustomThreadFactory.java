// Stands in for Firebase's CustomThreadFactory (com.google.firebase.concurrent): the priority and StrictMode policy
// that TaskRunner kind 17 sets on the thread before it runs its task.
package com.google.firebase.concurrent;

import android.os.StrictMode;

public final class CustomThreadFactory {
    public final int priority;
    public final StrictMode.ThreadPolicy policy;

    public CustomThreadFactory(int priority, StrictMode.ThreadPolicy policy) {
        this.priority = priority;
        this.policy = policy;
    }
}
