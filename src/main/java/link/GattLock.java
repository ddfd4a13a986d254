package link;

/**
 * Monitor class that serialises operations on a BluetoothGatt: CommandWriter's writes and the
 * GattTask that closes a link hold synchronized (GattLock.class), so a close never runs in the
 * middle of a write.
 */
public final class GattLock {
    private GattLock() {
    }
}
