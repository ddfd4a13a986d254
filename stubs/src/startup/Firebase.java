// Stands in for FirebaseApp (decompiled name startup.Firebase): the default app of the process, made once.
package startup;

import android.content.Context;

public final class Firebase {
    public static Firebase instance;

    private Firebase() {
    }

    public static synchronized Firebase initializeApp(Context context) {
        if (instance == null) {
            instance = new Firebase();
        }
        return instance;
    }
}
