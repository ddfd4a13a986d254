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
        int heightFinal=height;
        String message=CommandSender.concatPair(width,heightFinal,"width=",
                " height=");
        WatchSession watchSession=this.session;
        watchSession.report("queryPhotoWatchFaceAvailableSize",message);
    }

    public void reportBloodPressureSeries(BloodPressureSeries bps){
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<IntRange> arrayList = bps == null ? null : bps.values;
        if (arrayList != null) {
            for (IntRange intRange : arrayList) {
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
        StringBuilder header = new StringBuilder().append("start=").append(bps == null ? 0L : bps.startTime).append(" interval=").append(bps == null ? 0 : 1).append(" values=[");
        watchSession.report("bloodPressureSeries", header.append((Object) stringBuilder).append("]").toString());
    }

    public void reportTransferError(int code){
        int codeFinal=code;
        StringBuilder stringBuilder2=CommandSender.prefixedBuilder(codeFinal,"error=",
                " ");
        WatchSession watchSession=this.session;
        watchSession.report("watchFaceTransfer",stringBuilder2.append(
                WatchSession.describeFileError(watchSession,codeFinal)).toString());
    }

    public void reportHistoryStep(int index,StepOrPeriodTimeInfo step){
        String message = "[" + CommandSender.historyDayName(index) + "] steps=" + step.first + " dist=" + step.second + "" + step.third;
        WatchSession watchSession=this.session;
        watchSession.report("queryHistoryStep",message);
    }

    public void reportSyncStep(StepOrPeriodTimeInfo step){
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
        int intValue;
        String prefixFinal = "progress=";
        switch (this.kind) {
            case 17:
                intValue = progress;
                StringBuilder append = new StringBuilder(prefixFinal).append(intValue);
                this.session.report("watchFaceTransfer", append.toString());
                return;
            default:
                intValue = progress;
                append = new StringBuilder(prefixFinal).append(intValue);
                this.session.report("watchFaceTransfer", append.toString());
                return;
        }
    }

    public void reportFrameWritten(boolean ok) {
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
