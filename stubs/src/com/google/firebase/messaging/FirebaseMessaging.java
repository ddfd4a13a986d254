// Stands in for Firebase's FirebaseMessaging: the app's push token, kept in the token store `k` (decompiled name);
// a() (= blockingGetToken) makes and stores one on first use.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import startup.Firebase;

public final class FirebaseMessaging {
    public static SharedPreferences k;
    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            if (Firebase.instance == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
            }
            k = Firebase.instance.context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public String a() {
        String token = k.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            k.edit().putString("token", token).apply();
        }
        return token;
    }
}
