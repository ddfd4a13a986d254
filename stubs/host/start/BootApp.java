// Part of the start (test class path): the app class as the start and the tests boot it. It is the manifest's
// SmartwatchApplication; before its onCreate runs, the start applies the script's `pref` lines and registers the
// Dart side that the Flutter stand-in runs as the bundle's main.
package start;

import android.content.Context;

import id.co.cyvafen.flutter_sw_halal.SmartwatchApplication;

public class BootApp extends SmartwatchApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Start.beforeBoot(this);
    }
}
