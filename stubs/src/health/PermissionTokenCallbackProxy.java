// Part of the Health Connect client stand-in: the Binder proxy of the permission-token callback
// (IGetPermissionTokenCallback) that TaskRunner kind 13 calls.
package health;

import android.os.IBinder;

public final class PermissionTokenCallbackProxy {
    public final IBinder remote;

    public PermissionTokenCallbackProxy(IBinder remote) {
        this.remote = remote;
    }
}
