// Stands in for Firebase's FirebaseMessaging: the app's push token, kept in the token store `k` (decompiled name);
// a() (= blockingGetToken) makes and stores one on first use.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseMessaging {
    public static SharedPreferences k;

    public String a() {
        String token = k.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            k.edit().putString("token", token).apply();
        }
        return token;
    }
}
