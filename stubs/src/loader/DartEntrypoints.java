// Stands in for Flutter's FlutterLoader (decompiled name loader.DartEntrypoints): initialization finds the app's
// Flutter bundle; appInfo.bundlePath is its assets directory.
package loader;

import android.content.Context;

public final class DartEntrypoints {
    public boolean initialized;
    public AppInfo appInfo;

    /** Stands in for FlutterApplicationInfo: where the bundle is. */
    public static final class AppInfo {
        public final String bundlePath;

        public AppInfo(String bundlePath) {
            this.bundlePath = bundlePath;
        }
    }

    public void startInitialization(Context applicationContext) {
        if (appInfo == null) {
            appInfo = new AppInfo("flutter_assets");
        }
        initialized = true;
    }
}
