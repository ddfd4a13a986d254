package codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.device.protocol.WatchTime;
import model.TimeSpanRecord;
import records.MultiRecord;
import util.DebugLogger;
import watch.data.StepOrPeriodTimeInfo;
import watch.data.Alarm;
import watch.data.DetailBean;
import watch.data.PerformanceInsightsInfo;
import watch.data.SleepInfo;

/**
 * Decoders for the watch's record formats, and what the watch has told about its photo watch
 * face and performance insights. Multi-byte numbers are little-endian.
 */
public final class DataParser {
    public static final PerformanceInsightsInfo performanceInsights = new PerformanceInsightsInfo();
    public static int photoWidth;
    public static int photoHeight;
    public static byte photoSizeFlag;
    public static byte photoFormatFlag;

    private DataParser() {
    }

    /**
     * Alarms of 8 bytes each from offset: id, enable, hour, minute, repeat mode, then year - 2000,
     * month and day. Only the new alarms carry a date; all-zero date bytes mean none.
     */
    public static List<Alarm> parseAlarms(int offset, boolean isNew, byte[] data) {
        ArrayList<Alarm> alarms = new ArrayList<>();
        for (int i = offset; i + 8 <= data.length; i += 8) {
            Alarm alarm = new Alarm(data[i + 1] == 1, data[i] & 0xff, data[i + 2], data[i + 3], data[i + 4] & 0xff);
            if (isNew && data[i + 5] != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(2000 + data[i + 5], data[i + 6] - 1, data[i + 7]);
                alarm.date = calendar.getTime();
            }
            alarms.add(alarm);
        }
        return alarms;
    }

    /**
     * An HRV measurement: byte 0 its type or index, 1-4 the time in watch seconds, 5 the level,
     * then RR intervals of 2 bytes in ms. null when shorter than 6 bytes.
     */
    public static MultiRecord parseHrv(byte[] data) {
        if (data.length < 6) {
            return null;
        }
        MultiRecord hrv = new MultiRecord(1);
        hrv.subject = new Date(WatchTime.toLocalTime(DebugLogger.readUInt32(Arrays.copyOfRange(data, 1, 5)) * 1000L));
        hrv.level = data[5] & 0xff;
        ArrayList<Integer> intervals = new ArrayList<>();
        for (int i = 6; i + 1 < data.length; i += 2) {
            intervals.add(DebugLogger.combineBytes(data[i + 1], data[i]));
        }
        hrv.detail = intervals;
        return hrv;
    }

    /**
     * Counts one sleep segment from h0:m0 to h1:m1, minutes long, into sleep: state 0 awake, 1
     * light, 2 deep, 3 REM.
     */
    public static void addSleepSegment(SleepInfo sleep, int state, int h0, int m0, int h1, int m1, int minutes) {
        switch (state) {
            case 0:
                sleep.soberTime += minutes;
                break;
            case 1:
                sleep.lightTime += minutes;
                break;
            case 2:
                sleep.restfulTime += minutes;
                break;
            case 3:
                sleep.remTime += minutes;
                break;
            default:
                break;
        }
        DetailBean detail = new DetailBean();
        detail.startTime = h0 * 60 + m0;
        detail.endTime = h1 * 60 + m1;
        detail.totalTime = minutes;
        detail.type = state;
        if (sleep.details == null) {
            sleep.details = new ArrayList();
        }
        sleep.details.add(detail);
    }

    /**
     * A night of sleep as records of 3 bytes: state (as in addSleepSegment), hour, minute. Each
     * record starts a segment that ends where the next one starts; the last record marks the end.
     */
    public static SleepInfo parseSleep(byte[] data) {
        SleepInfo sleep = new SleepInfo();
        for (int i = 0; i + 5 < data.length; i += 3) {
            int start = data[i + 1] * 60 + data[i + 2];
            int end = data[i + 4] * 60 + data[i + 5];
            int minutes = (end - start + 1440) % 1440;
            addSleepSegment(sleep, data[i], data[i + 1], data[i + 2], data[i + 4], data[i + 5], minutes);
        }
        sleep.totalTime = sleep.restfulTime + sleep.lightTime + sleep.remTime;
        return sleep;
    }

    /**
     * A watch without REM detection reports none: a quarter of the light sleep, the usual share of
     * REM in a night, is counted as REM instead.
     */
    public static void correctSleep(SleepInfo sleep) {
        int rem = sleep.lightTime / 4;
        sleep.lightTime -= rem;
        sleep.remTime += rem;
    }

    // Prayer times as 2-byte values (minutes of the day) from offset.
    public static Object parsePrayers(int offset, byte[] data) {
        ArrayList<Integer> prayers = new ArrayList<>();
        for (int i = offset; i + 1 < data.length; i += 2) {
            prayers.add(DebugLogger.combineBytes(data[i + 1], data[i]));
        }
        return prayers;
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * One day's steps as 4-byte values: steps, calories in 1/10000 kcal, distance in cm, then the
     * time of the last update in watch seconds; missing bytes count as 0.
     */
    public static StepOrPeriodTimeInfo parseActivity(byte[] data) {
        StepOrPeriodTimeInfo activity = new StepOrPeriodTimeInfo(DebugLogger.readInt32(Arrays.copyOfRange(data, 0, 4)),
                DebugLogger.readInt32(Arrays.copyOfRange(data, 8, 12)) / 100,
                DebugLogger.readInt32(Arrays.copyOfRange(data, 4, 8)) / 10000);
        activity.fourth = DebugLogger.readInt32(Arrays.copyOfRange(data, 12, 16));
        return activity;
    }

    /**
     * The daily goals: sub-command and a 0, then groups of a tag and a 4-byte value: tag 1 steps,
     * 2 calories, 4 training minutes.
     */
    public static TimeSpanRecord parseDailyGoals(byte[] data) {
        TimeSpanRecord goals = new TimeSpanRecord(1);
        for (int i = 2; i + 5 <= data.length; i += 5) {
            int value = DebugLogger.readInt32(Arrays.copyOfRange(data, i + 1, i + 5));
            if (data[i] == 1) {
                goals.start = value;
            } else if (data[i] == 2) {
                goals.end = value;
            } else if (data[i] == 4) {
                goals.duration = value;
            }
        }
        return goals;
    }
}
