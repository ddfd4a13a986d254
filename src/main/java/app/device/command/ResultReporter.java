package app.device.command;

import java.util.ArrayList;

import watch.data.ActivityInfo2;
import watch.data.BloodPressureSeries;
import watch.data.IntRange;
import app.worker.CommandSender;

public final class ResultReporter {
    public final int kind;
    public final WatchSession owner;

    public ResultReporter(WatchSession owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public void reportWatchFaceSize(int width,int height){
        int heightFinal=height;
        String message=CommandSender.concatPair(width,heightFinal,"width=",
                " height=");
        WatchSession watchSession=this.owner;
        watchSession.postEvent("queryPhotoWatchFaceAvailableSize",message);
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
        WatchSession watchSession = this.owner;
        StringBuilder header = new StringBuilder().append("start=").append(bps == null ? 0L : bps.startTime).append(" interval=").append(bps == null ? 0 : 1).append(" values=[");
        watchSession.postEvent("bloodPressureSeries", header.append((Object) stringBuilder).append("]").toString());
    }

    public void reportTransferError(int code){
        int codeFinal=code;
        StringBuilder stringBuilder2=CommandSender.prefixedBuilder(codeFinal,"error=",
                " ");
        WatchSession watchSession=this.owner;
        watchSession.postEvent("watchFaceTransfer",stringBuilder2.append(
                WatchSession.describeFileError(watchSession,codeFinal)).toString());
    }

    public void reportHistoryStep(int index,ActivityInfo2 step){
        String message = "[" + CommandSender.formatIndex(index) + "] steps=" + step.second + " dist=" + step.third + "" + step.fourth;
        WatchSession watchSession=this.owner;
        watchSession.postEvent("queryHistoryStep",message);
    }

    public void reportSyncStep(ActivityInfo2 step){
        String message = "steps=" + step.second + " dist=" + step.third + "" + step.fourth + " time=" + step.fifth;
        this.owner.postEvent("syncStep", message);
    }

    public void reportTransferCompleted() {
        switch (this.kind) {
            case 17:
                this.owner.postEvent("watchFaceTransfer", "completed");
                return;
            default:
                this.owner.postEvent("watchFaceTransfer", "completed");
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
                this.owner.postEvent("watchFaceTransfer", append.toString());
                return;
            default:
                intValue = progress;
                append = new StringBuilder(prefixFinal).append(intValue);
                this.owner.postEvent("watchFaceTransfer", append.toString());
                return;
        }
    }

    public void reportTransferStarting() {
        switch (this.kind) {
            case 17:
                this.owner.postEvent("watchFaceTransfer", "starting");
                return;
            default:
                this.owner.postEvent("watchFaceTransfer", "starting");
                return;
        }
    }

}
