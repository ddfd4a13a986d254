// Stands in for Flutter's FlutterInjector (decompiled name hub.BleHub): the process-wide holder of the Flutter
// loader, kept in `data`.
package hub;

import loader.DartEntrypoints;

public final class BleHub {
    private static BleHub instance;

    public final Object data = new DartEntrypoints();

    public static synchronized BleHub getInstance() {
        if (instance == null) {
            instance = new BleHub();
        }
        return instance;
    }
}
