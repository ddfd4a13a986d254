/*
 * Mutable summary of one night's sleep: a date, the total time split into deep, light, awake and
 * REM times, and a list of detail entries.
 */
package watch.data;

import java.util.ArrayList;
import java.util.Date;

/**
 * 睡眠数据
 */
public final class SleepInfo {

    public SleepInfo() {
    }

    /**
     * 睡眠日期
     */
    public Date date;

    /**
     * 睡眠总时长
     */
    public int totalTime;

    /**
     * 深度睡眠时长
     */
    public int restfulTime;

    /**
     * 浅度睡眠时长
     */
    public int lightTime;

    /**
     * 清醒
     */
    public int soberTime;

    /**
     * 快速眼动睡眠（REM）
     */
    public int remTime;

    /**
     * 睡眠详情list
     */
    public ArrayList details;

    @Override
    public String toString() {
        // Durations print as raw ints with no unit. date prints through Date.toString and details
        // through the list's toString, each as null when unset.
        return "CRPSleepInfo{" +
                "date=" + this.date +
                ", totalTime=" + this.totalTime +
                ", restfulTime=" + this.restfulTime +
                ", lightTime=" + this.lightTime +
                ", soberTime=" + this.soberTime +
                ", remTime=" + this.remTime +
                ", details=" + this.details +
                '}';
    }
}
