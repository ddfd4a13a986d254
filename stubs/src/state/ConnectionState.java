// Stands in for the watch vendor SDK's DFU link phase holder (not obtainable): 2 rebooting after an
// image, 3 reconnected, 9 and 10 reconnecting after a reboot.
package state;

public final class ConnectionState {
    public int state;
}
