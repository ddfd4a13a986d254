/*
 * Mutable pair of a past date and a blood oxygen value. toString prints the date through
 * Date.toString, or null when unset, then the value under the short key bo.
 */
package watch.data;

import app.worker.CommandSender;

import java.util.Date;

public final class HistoryBloodOxygenInfo {

    public HistoryBloodOxygenInfo() {

    }

    /**
     * 几天前的日期
     */
    public Date date;

    /**
     * 血氧
     */
    public int bloodOxygen;

    @Override
    public String toString() {
        return CommandSender.finishWithValue(new StringBuilder()
                .append("CRPHistoryBloodOxygenInfo{date=")
                .append(this.date)
                .append(", bo="), this.bloodOxygen, '}');
    }
}
