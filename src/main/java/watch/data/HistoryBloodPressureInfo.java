/*
 * Mutable record of a past date with systolic (sbp) and diastolic (dbp) pressure. toString writes
 * the date and sbp itself and passes dbp with the closing brace to CommandSender.finishWithValue.
 */
package watch.data;

import app.worker.CommandSender;

import java.util.Date;

public final class HistoryBloodPressureInfo {

    public HistoryBloodPressureInfo() {

    }

    /**
     * 几天前的日期
     */
    public Date date;

    /**
     * 收缩压
     */
    public int sbp;

    /**
     * 舒张压
     */
    public int dbp;

    @Override
    public String toString() {
        return CommandSender.finishWithValue(new StringBuilder()
                .append("CRPHistoryBloodPressureInfo{date=")
                .append(this.date)
                .append(", sbp=")
                .append(this.sbp).
                append(", dbp="), this.dbp, '}');
    }
}
