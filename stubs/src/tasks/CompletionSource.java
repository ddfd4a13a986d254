// Stands in for Play services' TaskCompletionSource (com.google.android.gms.tasks, AAR only): the
// producer side of a PendingTask, which completes once; later results are ignored.
package tasks;

public final class CompletionSource {
    public final PendingTask task = new PendingTask();

    public boolean setResult(Object value) {
        return task.setResult(value);
    }

    public boolean setException(Exception failure) {
        return task.setException(failure);
    }
}
