/*
 * Mutable pair of a past date and a breathing rate, null and 0 until assigned; toString shows them
 * under the keys date and breathRate.
 */
package watch.data;

import app.worker.CommandSender;

import java.util.Date;

public final class HistoryBreathRateInfo {

    public HistoryBreathRateInfo() {

    }

    /**
     * 几天前的日期
     */
    public Date date;

    /**
     * 呼吸率
     */
    public int breathRate;

    @Override
    public String toString() {
        return CommandSender.finishWithValue(new StringBuilder()
                .append("CRPHistoryBreathRateInfo{date=")
                .append(this.date)
                .append(", breathRate="), this.breathRate, '}');
    }
}
