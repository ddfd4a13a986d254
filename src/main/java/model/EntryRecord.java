package model;

import app.worker.CommandSender;

/**
 * Five numbers behind one class. kind 1: a watch-face element (code the watch-face type, then the
 * four values the watch sends). kind 2: a water intake entry (type 1 other drink, 2 water; code its
 * index; the time; amount in ml).
 */
public final class EntryRecord {
    public final int kind;
    public int type;
    public int code;
    public int hour;
    public int minute;
    public int amount;

    public EntryRecord(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        if (kind == 1) {
            return "WatchFaceElementInfo{watchFaceType=" + CommandSender.watchFaceTypeName(code) + ", values=["
                    + type + ", " + hour + ", " + minute + ", " + amount + "]}";
        }
        return "WaterIntakeInfo{type=" + CommandSender.intakeTypeName(type) + ", index=" + code + ", time=" + hour
                + ":" + minute + ", amount=" + amount + '}';
    }
}
