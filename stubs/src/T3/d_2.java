// Stands in for flutter_secure_storage's FlutterSecureStorage (a Flutter plugin, AAR only): its
// options (a.c = resetOnError) and d(prefs, callback), which deletes all stored values and tells
// the callback.
package T3;

import android.content.SharedPreferences;

public final class d_2 {
    public static final class Options {
        public boolean c;
    }

    public final Options a = new Options();

    public void d(SharedPreferences preferences, i_2 callback) {
        preferences.edit().clear().commit();
        if (callback != null) {
            callback.b(null);
        }
    }
}
