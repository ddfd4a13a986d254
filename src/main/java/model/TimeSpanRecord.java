package model;

/**
 * Three numbers behind one class. kind 1: the daily goals (start steps, end calories, duration
 * training minutes). kind 2: a nap (start and end in minutes of the day, end past midnight counted
 * on, duration in minutes).
 */
public final class TimeSpanRecord {
    public final int kind;
    public int start;
    public int end;
    public int duration;

    public TimeSpanRecord(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        if (kind == 1) {
            return "DailyGoals{steps=" + start + ", calories=" + end + ", trainingTime=" + duration + '}';
        }
        return "NapSleep{start=" + start + ", end=" + end + ", duration=" + duration + '}';
    }
}
