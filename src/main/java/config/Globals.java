package config;

import android.content.Context;

/**
 * Process-wide values: the application context (set when the watch session is created) and the
 * MAC address of the last watch a connection was opened to.
 */
public final class Globals {
    public static Context appContext;
    public static String lastMac;

    private Globals() {
    }
}
