package task;

/** The sync state of the connected watch. */
public final class SyncStates {
    public static final SyncState state = new SyncState();

    private SyncStates() {
    }
}
