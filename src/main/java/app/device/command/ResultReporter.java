/*
 * Turns watch results into text messages and passes each one to WatchSession.report under an event
 * name such as watchFaceTransfer or syncStep. Each method builds a single message and makes at
 * most one report call. The kind field is set at construction and tested by the switch-based
 * methods. In the transfer methods, every branch sends the same text.
 */
package app.device.command;

import java.util.ArrayList;

import watch.data.StepOrPeriodTimeInfo;
import watch.data.BloodPressureSeries;
import watch.data.IntRange;
import app.worker.CommandSender;

public final class ResultReporter {
    public final int kind;
    public final WatchSession session;

    public ResultReporter(WatchSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    public void reportWatchFaceSize(int width,int height){
        String message=CommandSender.concatPair(width,height,"width=",
                " height=");
        WatchSession watchSession=this.session;
        watchSession.report("queryPhotoWatchFaceAvailableSize",message);
    }

    /**
     * A null series or value list gives empty brackets. A null entry becomes 0/0 so later entries
     * keep their positions. For example, entries (min 70, max 120) and null give
     * values=[70/120,0/0].
     */
    public void reportBloodPressureSeries(BloodPressureSeries bps){
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<IntRange> arrayList = bps == null ? null : bps.values;
        if (arrayList != null) {
            for (IntRange intRange : arrayList) {
                // The comma goes before every entry except the first, so the list has no trailing
                // separator.
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(',');
                }
                if (intRange == null) {
                    stringBuilder.append("0/0");
                    continue;
                }
                stringBuilder.append(intRange.min + "/" + intRange.max);
            }
        }
        WatchSession watchSession = this.session;
        // The interval is 1 whenever a series is present and 0 when it is null, and start falls
        // back to 0. A null series therefore reports start=0 interval=0 values=[].
        StringBuilder header = new StringBuilder().append("start=").append(bps == null ? 0L : bps.startTime).append(" interval=").append(bps == null ? 0 : 1).append(" values=[");
        watchSession.report("bloodPressureSeries", header.append(stringBuilder).append("]").toString());
    }

    public void reportTransferError(int code){
        // The message is the prefixed code followed by the session's description of the same code
        // from describeFileError.
        StringBuilder message=CommandSender.prefixedBuilder(code,"error=",
                " ");
        WatchSession watchSession=this.session;
        watchSession.report("watchFaceTransfer",message.append(
                WatchSession.describeFileError(watchSession,code)).toString());
    }

    public void reportHistoryStep(int index,StepOrPeriodTimeInfo step){
        // step must not be null. second and third are joined with no separator between them, and
        // index only selects the day label through historyDayName.
        String message = "[" + CommandSender.historyDayName(index) + "] steps=" + step.first + " dist=" + step.second + "" + step.third;
        WatchSession watchSession=this.session;
        watchSession.report("queryHistoryStep",message);
    }

    public void reportSyncStep(StepOrPeriodTimeInfo step){
        // Same steps and distance layout as the history text, with fourth appended as time and no
        // day label.
        String message = "steps=" + step.first + " dist=" + step.second + "" + step.third + " time=" + step.fourth;
        this.session.report("syncStep", message);
    }

    public void reportTransferCompleted() {
        switch (this.kind) {
            case 17:
                this.session.report("watchFaceTransfer", "completed");
                return;
            default:
                this.session.report("watchFaceTransfer", "completed");
                return;
        }
    }

    public void reportTransferProgress(int progress) {
        switch (this.kind) {
            case 17:
                // progress is appended exactly as given, so 42 reports progress=42.
                StringBuilder message = new StringBuilder("progress=").append(progress);
                this.session.report("watchFaceTransfer", message.toString());
                return;
            default:
                message = new StringBuilder("progress=").append(progress);
                this.session.report("watchFaceTransfer", message.toString());
                return;
        }
    }

    public void reportFrameWritten(boolean ok) {
        // Only kind 19 reports, under removeBond. Any other kind returns without reporting
        // anything.
        switch (this.kind) {
            case 19:
                this.session.report("removeBond", ok ? "ok" : "failed");
                return;
        }
    }

    public void reportTransferStarting() {
        switch (this.kind) {
            case 17:
                this.session.report("watchFaceTransfer", "starting");
                return;
            default:
                this.session.report("watchFaceTransfer", "starting");
                return;
        }
    }

}
