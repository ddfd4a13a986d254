// Part of the Health Connect client stand-in: its SDK service (HealthDataSdkServiceStubImpl), whose permission-token
// request TaskRunner kind 13 answers from the context's preferences.
package health;

import android.content.Context;

public final class SdkServiceStub {
    public final Context context;

    public SdkServiceStub(Context context) {
        this.context = context;
    }
}
