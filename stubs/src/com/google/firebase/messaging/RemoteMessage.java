// Stands in for Firebase's com.google.firebase.messaging.RemoteMessage: the pushed message's extras; `data` is made
// from them on first use.
package com.google.firebase.messaging;

import android.os.Bundle;
import android.util.ArrayMap;

public final class RemoteMessage {
    public final Bundle bundle;
    public ArrayMap<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
