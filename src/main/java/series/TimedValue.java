package series;

import java.util.Date;

/** kind 3: one value of the heart-rate history with its time. */
public final class TimedValue {
    public final int kind;
    public Date time;
    public int value;

    public TimedValue(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return (time == null ? 0L : time.getTime()) + ":" + value;
    }
}
