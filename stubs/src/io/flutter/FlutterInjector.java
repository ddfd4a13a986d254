// Stands in for Flutter's io.flutter.FlutterInjector: the process-wide holder of the Flutter loader.
package io.flutter;

import io.flutter.embedding.engine.loader.FlutterLoader;

public final class FlutterInjector {
    private static FlutterInjector instance;

    public final FlutterLoader flutterLoader = new FlutterLoader();

    public static synchronized FlutterInjector getInstance() {
        if (instance == null) {
            instance = new FlutterInjector();
        }
        return instance;
    }
}
