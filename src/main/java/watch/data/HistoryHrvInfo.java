/*
 * Mutable pair of a past date and an HRV value. toString prints the date, or null if unassigned,
 * and passes hrv to CommandSender.finishWithValue to close the text.
 */
package watch.data;

import app.worker.CommandSender;

import java.util.Date;

public final class HistoryHrvInfo {

    public HistoryHrvInfo() {

    }

    /**
     * 几天前的日期
     */
    public Date date;

    /**
     * hrv
     */
    public int hrv;

    @Override
    public String toString() {
        return CommandSender.finishWithValue(new StringBuilder()
                .append("CRPHistoryHrvInfo{date=")
                .append(this.date)
                .append(", hrv="),
                this.hrv, '}');
    }
}
