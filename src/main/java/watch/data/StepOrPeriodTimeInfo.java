/*
 * Reuses four int slots either for a start/end time period (kind 0) or for step totals (kind 1),
 * chosen by the constructor used; toString labels the slots according to kind.
 */
package watch.data;

import app.worker.CommandSender;

public final class StepOrPeriodTimeInfo {

    public StepOrPeriodTimeInfo() {
        this.kind = 0;
    }

    /**
     * Sets kind 1 and fills steps, distance and calories; the time slot, fourth, stays 0 until
     * assigned. For example, (1000, 800, 50) prints "CRPStepInfo{steps=1000, distance=800,
     * calories=50, time=" and then fourth through finishWithValue.
     */
    public StepOrPeriodTimeInfo(int first, int second, int third) {
        this.kind = 1;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * The constructors set this only to 0 or 1; toString treats anything other than 0 as step
     * data.
     */
    public final int kind;


    /**
     * (kind == 0) -> 开始小时
     * (kind == 1) -> 步数
     */
    public int first;

    /**
     * (kind == 0) -> 开始分钟
     * (kind == 1) -> 距离
     */
    public int second;

    /**
     * (kind == 0) -> 结束小时
     * (kind == 1) -> 卡路里数
     */
    public int third;

    /**
     * (kind == 0) -> 结束分钟
     * (kind == 1) -> 时间
     */
    public int fourth;

    @Override
    public String toString() {
        return switch (this.kind) {
            case 0 -> CommandSender.finishWithValue(new StringBuilder()
                    .append("CRPPeriodTimeInfo{startHour=")
                    .append(this.first)
                    .append(", startMinute=")
                    .append(this.second)
                    .append(", endHour=")
                    .append(this.third)
                    .append(", endMinute="), this.fourth, '}');
            default -> CommandSender.finishWithValue(new StringBuilder()
                    .append("CRPStepInfo{steps=")
                    .append(this.first)
                    .append(", distance=")
                    .append(this.second)
                    .append(", calories=")
                    .append(this.third)
                    .append(", time="), this.fourth, '}');
        };
    }
}
