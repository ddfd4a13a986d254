// Stands in for FirebaseApp (decompiled name startup.Firebase): the default app of the process, made once.
package startup;

import android.content.Context;

public final class Firebase {
    public static Firebase instance;

    public final Context context;

    private Firebase(Context context) {
        this.context = context;
    }

    public static synchronized Firebase initializeApp(Context context) {
        if (instance == null) {
            instance = new Firebase(context.getApplicationContext());
        }
        return instance;
    }
}
