// Stands in for Play services' TaskCompletionSource (com.google.android.gms.tasks, AAR only): the
// producer side of a Task, which completes once; later results are ignored.
package com.google.android.gms.tasks;

public final class TaskCompletionSource {
    public final Task task = new Task();

    public boolean setResult(Object value) {
        return task.setResult(value);
    }

    public boolean setException(Exception failure) {
        return task.setException(failure);
    }
}
