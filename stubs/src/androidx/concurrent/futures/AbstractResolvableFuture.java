// Stands in for AndroidX concurrent's AbstractResolvableFuture (androidx.concurrent.futures) as TaskRunner's default
// kind uses it: the value is set once by compare-and-set (NULL stands for a null result, a Failure for an exception),
// then complete() wakes the threads waiting on it.
package androidx.concurrent.futures;

public abstract class AbstractResolvableFuture {
    public static final Object NULL = new Object();
    public static final AtomicHelper ATOMIC_HELPER = new AtomicHelper();

    private Object value;

    public static final class AtomicHelper {
        public boolean casValue(AbstractResolvableFuture future, Object expect, Object update) {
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

    public static void complete(AbstractResolvableFuture future) {
        synchronized (future) {
            future.notifyAll();
        }
    }

    public boolean setException(Throwable cause) {
        if (ATOMIC_HELPER.casValue(this, null, new Failure())) {
            complete(this);
            return true;
        }
        return false;
    }
}
