// Stands in for the running DFU implementation of the Nordic-style DFU library in the watch
// vendor's SDK (not obtainable): whether the link is up, and the lock its steps wait on.
package dfu;

public final class DfuController {
    public final Object lock = new Object();
    public boolean connected;

    public void notifyLock() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
