// Stands in for Flutter's io.flutter.embedding.engine.loader.FlutterLoader: initialization finds the app's Flutter
// bundle; appInfo.bundlePath is its assets directory.
package io.flutter.embedding.engine.loader;

import android.content.Context;

public final class FlutterLoader {
    public boolean initialized;
    public FlutterApplicationInfo appInfo;

    /** Stands in for FlutterApplicationInfo: where the bundle is. */
    public static final class FlutterApplicationInfo {
        public final String bundlePath;

        public FlutterApplicationInfo(String bundlePath) {
            this.bundlePath = bundlePath;
        }
    }

    public void startInitialization(Context applicationContext) {
        if (appInfo == null) {
            appInfo = new FlutterApplicationInfo("flutter_assets");
        }
        initialized = true;
    }
}
