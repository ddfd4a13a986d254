/*
 * Immutable heart-rate series set by the one constructor: a start time, the list of readings, the
 * spacing between them, whether it covers a whole day, and which history day it belongs to.
 */
package watch.data;

import app.worker.CommandSender;

import java.util.List;

/**
 * 心率数据
 */
public final class HeartRateInfo {

    public HeartRateInfo(long startTime, List heartRateList, int timeInterval, boolean isAllDay, int historyDay) {
        this.startTime = startTime;
        this.heartRateList = heartRateList;
        this.timeInterval = timeInterval;
        this.isAllDay = isAllDay;
        this.historyDay = historyDay;
    }

    /**
     * 开始时间
     */
    public final long startTime;

    /**
     * 数组
     */
    public final List heartRateList;

    /**
     * 时间间隔
     */
    public final int timeInterval;

    /**
     * 是否是1天数据
     */
    public final boolean isAllDay;

    /**
     * 历史天
     */
    public final int historyDay;


    @Override
    public String toString() {
        // historyDay is printed by name through CommandSender.historyDayName rather than as a
        // number; the list prints through its own toString.
        return "CRPHeartRateInfo{" +
                "startTime=" + this.startTime +
                ", heartRateList=" + this.heartRateList +
                ", timeInterval=" + this.timeInterval +
                ", isAllDay=" + this.isAllDay +
                ", historyDay=" + CommandSender.historyDayName(this.historyDay) +
                '}';
    }
}
