package scan;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

/**
 * Merged class. Kind 3 is the pending answer of an LE scan: session is the WatchSession (read by
 * TaskRunner kind 9 to send each scan_device event) and target the method-call result, answered
 * once by answer with the devices found. Flutter's platform plugin holds its platform channel in
 * this class too (target: the method channel).
 */
public final class ScanAnswer {
    public Object session;
    public Object target;
    public final int kind;

    public ScanAnswer(Object session, Object target, int kind, boolean unused) {
        this.session = session;
        this.target = target;
        this.kind = kind;
    }

    /**
     * Answers the scan with a copy of results. The scan stop timer and cancelScan can both reach
     * this, so only the first call answers.
     */
    public final void answer(ArrayList results) {
        switch (this.kind) {
            case 3: {
                MethodChannel.Result result = (MethodChannel.Result) this.target;
                if (result == null) {
                    return;
                }
                this.target = null;
                result.success(new ArrayList<Object>(results));
                return;
            }
        }
    }
}
