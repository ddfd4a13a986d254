// Stands in for Firebase's FirebaseMessaging: the app's push token, kept in the token store; blockingGetToken() makes
// and stores one on first use.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseMessaging {
    public static SharedPreferences tokenStore;

    public String blockingGetToken() {
        String token = tokenStore.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokenStore.edit().putString("token", token).apply();
        }
        return token;
    }
}
