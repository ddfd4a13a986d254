// Stands in for Firebase's com.google.firebase.FirebaseApp: the default app of the process, made once.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    public static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
