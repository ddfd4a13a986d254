package androidx.lifecycle;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

/**
 * Merged class. Kind 3 is the pending answer of an LE scan: g is the WatchSession (read by
 * TaskRunner kind 9 to send each scan_device event) and f_2 the method-call result, answered once
 * by V with the devices found.
 */
public final class G_2 {
    public Object g;
    public Object f_2;
    public final int kind;

    public G_2(Object g, Object f_2, int kind, boolean unused) {
        this.g = g;
        this.f_2 = f_2;
        this.kind = kind;
    }

    /**
     * Answers the scan with a copy of results. The scan stop timer and cancelScan can both reach
     * this, so only the first call answers.
     */
    public final void V(ArrayList results) {
        switch (this.kind) {
            case 3: {
                MethodChannel.Result result = (MethodChannel.Result) this.f_2;
                if (result == null) {
                    return;
                }
                this.f_2 = null;
                result.success(new ArrayList<Object>(results));
                return;
            }
        }
    }
}
