// Stands in for AndroidX concurrent's AbstractResolvableFuture as TaskRunner's default kind uses it: the value is
// set once by compare-and-set (NULL_VALUE stands for a null result, a Failure for an exception), then complete()
// wakes the threads waiting on it.
package future;

public abstract class BaseFuture {
    public static final Object NULL_VALUE = new Object();
    public static final Atomic ATOMIC = new Atomic();

    private Object value;

    public static final class Atomic {
        public boolean casValue(BaseFuture future, Object expect, Object update) {
            synchronized (future) {
                if (future.value != expect) {
                    return false;
                }
                future.value = update;
                return true;
            }
        }
    }

    private static final class Failure {
    }

    public static void complete(BaseFuture future) {
        synchronized (future) {
            future.notifyAll();
        }
    }

    public boolean setException(Throwable cause) {
        if (ATOMIC.casValue(this, null, new Failure())) {
            complete(this);
            return true;
        }
        return false;
    }
}
