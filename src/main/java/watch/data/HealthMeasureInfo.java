/*
 * Holds one batch of periodic health measurements, either blood oxygen or temperature, chosen once
 * by which constructor is used and fixed in kind. The four-argument constructor fills every field
 * and marks blood oxygen. The no-argument one marks temperature and leaves the other fields at
 * their defaults for later assignment. toString picks its label and field order from kind.
 */
package watch.data;

import java.util.List;

public final class HealthMeasureInfo {

    public HealthMeasureInfo() {
        this.kind = 1;
    }

    /**
     * 0：血氧数据；1：体温数据
     */
    public final int kind;
    /**
     * 开始时间
     */
    public long startTime;

    /**
     * 历史天
     */
    public int day;

    /**
     * 数据
     */
    public List list;

    /**
     * 测量间隔
     */
    public int measureInterval;

    @Override
    public String toString() {
        // Only kind 0 gives the oxygen layout. The constructors set kind only to 0 or 1, so
        // default covers temperature.
        switch (this.kind) {
            case 0:
                return new StringBuilder("CRPBloodOxygenInfo{startTime=")
                        .append(this.startTime)
                        .append(", type=")
                        .append(switch (this.day) {
                            // day 1 and 2 map to TODAY and YESTERDAY; any other day, including the
                            // unset 0, prints the text "null".
                            case 1 -> "TODAY";
                            case 2 -> "YESTERDAY";
                            default -> "null";
                        })
                        .append(", list=")
                        .append(this.list)
                        .append(", timeInterval=")
                        .append(this.measureInterval)
                        .append('}')
                        .toString();
            default:
                return "CRPTempInfo{" +
                        "type=" +
                        switch (this.day) {
                            case 1 -> "TODAY";
                            case 2 -> "YESTERDAY";
                            default -> "null";
                        } +
                        ", startTime=" +
                        this.startTime +
                        ", measureInterval=" +
                        this.measureInterval +
                        ", tempList=" +
                        this.list +
                        '}';
        }
    }

    public HealthMeasureInfo(long startTime, int day, List list, int measureInterval) {
        this.kind = 0;
        this.startTime = startTime;
        this.day = day;
        this.list = list;
        this.measureInterval = measureInterval;
    }
}
