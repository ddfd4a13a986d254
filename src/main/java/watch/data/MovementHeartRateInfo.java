/*
 * Mutable summary of one workout: type, start and end timestamps, valid time, steps, distance and
 * calories, all zero until set.
 */
package watch.data;

import app.worker.CommandSender;

public final class MovementHeartRateInfo {
    /**
     * 运动类型
     */
    public int type;

    /**
     * 开始时间戳
     */
    public long startTime;

    /**
     * 结束时间戳
     */
    public long endTime;

    /**
     * 有效时间
     */
    public int validTime;

    /**
     * 步数
     */
    public int steps;

    /**
     * 距离
     */
    public int distance;

    /**
     * 卡路里
     */
    public int calories;

    public MovementHeartRateInfo() {

    }

    @Override
    public String toString() {
        // Fields print in declaration order as raw numbers, with no unit or date conversion.
        // calories comes last and goes with the closing brace to CommandSender.finishWithValue.
        return CommandSender.finishWithValue(new StringBuilder()
                .append("CRPMovementHeartRateInfo{type=")
                .append(this.type)
                .append(", startTime=")
                .append(this.startTime)
                .append(", endTime=")
                .append(this.endTime)
                .append(", validTime=")
                .append(this.validTime)
                .append(", steps=")
                .append(this.steps)
                .append(", distance=")
                .append(this.distance)
                .append(", calories="), this.calories, '}');
    }

}
