/*
 * Mutable pair of a past date and a stress value. toString prints the date, or null if unassigned,
 * and hands stress with the closing brace to CommandSender.finishWithValue.
 */
package watch.data;

import app.worker.CommandSender;

import java.util.Date;

public final class HistoryStressInfo {

    public HistoryStressInfo() {

    }

    /**
     * 几天前的日期
     */
    public Date date;

    /**
     * 压力
     */
    public int stress;

    @Override
    public String toString() {
        return CommandSender.finishWithValue(new StringBuilder()
                .append("CRPHistoryStressInfo{date=")
                .append(this.date)
                .append(", stress="),
                this.stress, '}');
    }
}
