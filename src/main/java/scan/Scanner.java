package scan;

import java.util.ArrayList;

/**
 * State of the LE scan. listener holds the pending scan answer (ScanAnswer kind 3), callback the
 * DeviceFoundCallback given to startLeScan, adapter the BluetoothAdapter, and results one map per
 * device found in the current scan.
 */
public final class Scanner {
    public Object listener;
    public Object callback;
    public Object adapter;
    public ArrayList results;
}
