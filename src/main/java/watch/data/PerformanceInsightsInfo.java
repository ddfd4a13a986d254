/*
 * Mutable set of training metrics. Maximum oxygen uptake and lactate speed are floats. Lactate
 * heart rate, age and its coefficient, current, short and long load, the load coefficient,
 * recovery and end time, carbohydrate and fat shares, and a metabolic coefficient are ints. All
 * start at zero and are assigned field by field, and toString reports all fourteen in declaration
 * order.
 */
package watch.data;

import app.worker.CommandSender;

public final class PerformanceInsightsInfo {

    /**
     * 最大摄氧量
     */
    public float maxOxygenIntake;

    /**
     * 乳酸速度
     */
    public float lactateSpeed;

    /**
     * 乳酸心率
     */
    public int lactateHeartRate;

    /**
     * 年龄
     */
    public int age;

    /**
     * 年龄评估系数
     */
    public int ageEvaluationCoefficient;

    /**
     * 当前负荷
     */
    public int currentLoad;

    /**
     * 短期负荷
     */
    public int shortTermLoad;

    /**
     * 长期负荷
     */
    public int longTermLoad;

    /**
     * 训练负荷系数
     */
    public int trainingLoadCoefficient;

    /**
     * 恢复时间
     */
    public int recoveryTime;

    /**
     * 训练结束时间
     */
    public int trainingEndTime;

    /**
     * 碳水化合物摄入百分比
     */
    public int carbohydrateConsumptionPercentage;

    /**
     * 脂肪摄入百分比
     */
    public int fatConsumptionPercentage;

    /**
     * 代谢系数
     */
    public int metabolicCoefficient;

    public PerformanceInsightsInfo() {
    }

    @Override
    public String toString() {
        // The label goes into the builder's constructor rather than an append. The two floats
        // print through Float.toString, so 52.5f shows as 52.5 and 50f as 50.0.
        // metabolicCoefficient comes last and goes with the closing brace to
        // CommandSender.finishWithValue.
        return CommandSender.finishWithValue(new StringBuilder("CRPPerformanceInsightsInfo{maxOxygenIntake=")
                .append(this.maxOxygenIntake)
                .append(", lactateSpeed=")
                .append(this.lactateSpeed)
                .append(", lactateHeartRate=")
                .append(this.lactateHeartRate)
                .append(", age=")
                .append(this.age)
                .append(", ageEvaluationCoefficient=")
                .append(this.ageEvaluationCoefficient)
                .append(", currentLoad=")
                .append(this.currentLoad)
                .append(", shortTermLoad=")
                .append(this.shortTermLoad)
                .append(", longTermLoad=")
                .append(this.longTermLoad)
                .append(", trainingLoadCoefficient=")
                .append(this.trainingLoadCoefficient)
                .append(", recoveryTime=")
                .append(this.recoveryTime)
                .append(", trainingEndTime=")
                .append(this.trainingEndTime)
                .append(", carbohydrateConsumptionPercentage=")
                .append(this.carbohydrateConsumptionPercentage)
                .append(", fatConsumptionPercentage=")
                .append(this.fatConsumptionPercentage)
                .append(", metabolicCoefficient="), this.metabolicCoefficient, '}');
    }
}
