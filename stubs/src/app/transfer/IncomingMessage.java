// Stands in for Firebase's RemoteMessage (decompiled name app.transfer.IncomingMessage): the pushed message's extras;
// `data` is made from them on first use.
package app.transfer;

import android.os.Bundle;
import android.util.ArrayMap;

public final class IncomingMessage {
    public final Bundle bundle;
    public ArrayMap<String, String> data;

    public IncomingMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
