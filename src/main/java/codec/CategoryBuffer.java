package codec;

import java.util.ArrayList;

/** Half-hour values of one category (steps, calories or distance) as the watch's packets arrive. */
public final class CategoryBuffer {
    public ArrayList todayValues;
    public ArrayList yesterdayValues;
}
