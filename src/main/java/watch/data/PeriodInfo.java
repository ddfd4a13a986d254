/*
 * Periodic reminder setting with an enable flag, start hour and minute, count and period, shared
 * by three reminder kinds. kind is fixed at construction and only changes the label and the tail
 * of toString. The other fields start at their defaults and are assigned afterwards.
 */
package watch.data;

import app.worker.CommandSender;
import text.TextFormatter;

public final class PeriodInfo {

    /**
     * 是否启用
     */
    public boolean enable;

    /**
     * 开始小时
     */
    public int startHour;

    /**
     * 开始分钟
     */
    public int startMinute;

    /**
     * 提醒次数
     */
    public int count;

    /**
     * 提醒间隔
     */
    public int period;

    /**
     * 0：喝水提醒；1：洗手提醒；其他：新版喝水提醒
     */
    public final int kind;

    @Override
    public String toString() {
        // kind 0 closes through TextFormatter.finishWithText with the constant tail ",
        // currentCups=0}", so the cup count always prints 0. kind 1 and every other value close
        // with a plain brace through CommandSender.finishWithValue and differ only in label, e.g.
        // kind 2 prints CRPNewDrinkWaterPeriodInfo.
        return switch (this.kind) {
            case 0 -> TextFormatter.finishWithText(new StringBuilder()
                    .append("CRPDrinkWaterPeriodInfo{enable=")
                    .append(this.enable)
                    .append(", startHour=")
                    .append(this.startHour)
                    .append(", startMinute=")
                    .append(this.startMinute)
                    .append(", count=")
                    .append(this.count)
                    .append(", period="), this.period, ", currentCups=0}");
            case 1 -> CommandSender.finishWithValue(new StringBuilder()
                    .append("CRPHandWashingPeriodInfo{enable=")
                    .append(this.enable)
                    .append(", startHour=")
                    .append(this.startHour)
                    .append(", startMinute=")
                    .append(this.startMinute)
                    .append(", count=")
                    .append(this.count)
                    .append(", period="), this.period, '}');
            default -> CommandSender.finishWithValue(new StringBuilder()
                    .append("CRPNewDrinkWaterPeriodInfo{enable=")
                    .append(this.enable)
                    .append(", startHour=")
                    .append(this.startHour)
                    .append(", startMinute=")
                    .append(this.startMinute)
                    .append(", count=")
                    .append(this.count)
                    .append(", period="), this.period, '}');
        };
    }

    public PeriodInfo(int kind) {
        this.kind = kind;
    }
}
