// Stands in for flutter_secure_storage's SecurePreferencesCallback (a Flutter plugin, AAR only).
package com.it_nomads.fluttersecurestorage;

public interface SecurePreferencesCallback {
    void onSuccess(Object result);

    void onError(Exception e);
}
