// Stands in for Play services' Task (com.google.android.gms.tasks, AAR only): a result that
// arrives later, set once (usually through its TaskCompletionSource), either a value or a failure.
package com.google.android.gms.tasks;

public final class Task {
    private boolean complete;
    private Object result;
    private Exception exception;

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /** The value; throws IllegalStateException while not complete, RuntimeException on failure. */
    public synchronized Object getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public boolean setResult(Object value) {
        return finish(value, null);
    }

    public boolean setException(Exception failure) {
        return finish(null, failure);
    }

    private synchronized boolean finish(Object value, Exception failure) {
        if (complete) {
            return false;
        }
        complete = true;
        result = value;
        exception = failure;
        return true;
    }
}
