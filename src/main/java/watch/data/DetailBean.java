/*
 * Mutable sleep-segment record of start, end and total time and a type code, all 0 until set;
 * toString prints the four fields in declaration order.
 */
package watch.data;

/**
 * 睡眠详情数据
 */
public final class DetailBean {

    /**
     * 睡眠开始时间
     */
    public int startTime;

    /**
     * 睡眠结束时间
     */
    public int endTime;

    /**
     * 总时间
     */
    public int totalTime;

    /**
     * 睡眠类型
     */
    public int type;

    @Override
    public String toString() {
        return "DetailBean{" +
                "startTime=" + this.startTime +
                ", endTime=" + this.endTime +
                ", totalTime=" + this.totalTime +
                ", type=" + this.type +
                '}';
    }
}
