// Stands in for flutter_secure_storage's FlutterSecureStorage (a Flutter plugin, AAR only): its
// options (config.resetOnError) and deleteAll(prefs, callback), which deletes all stored values and
// tells the callback.
package com.it_nomads.fluttersecurestorage;

import android.content.SharedPreferences;

public final class FlutterSecureStorage {
    public static final class Options {
        public boolean resetOnError;
    }

    public final Options config = new Options();

    public void deleteAll(SharedPreferences preferences, SecurePreferencesCallback callback) {
        preferences.edit().clear().commit();
        if (callback != null) {
            callback.onSuccess(null);
        }
    }
}
