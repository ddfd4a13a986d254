package task;

/** Progress of a step or sleep sync: whether the watch has answered, and whether a sync is running. */
public final class SyncState {
    public boolean received;
    public boolean syncing;
}
