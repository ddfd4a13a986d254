package encoder;

import watch.data.Alarm;

import java.util.Calendar;

/**
 * The 8 bytes of an alarm: id, enable (1 or 0), hour, minute, repeat mode, then the date of a
 * one-time alarm as year - 2000, month (1-12) and day, all 0 when the alarm has no date.
 */
public final class AlarmEncoder {
    private AlarmEncoder() {
    }

    public static byte[] encode(Alarm alarm) {
        byte[] bytes = new byte[8];
        bytes[0] = (byte) alarm.alarmId;
        bytes[1] = (byte) (alarm.enable ? 1 : 0);
        bytes[2] = (byte) alarm.hour;
        bytes[3] = (byte) alarm.minute;
        bytes[4] = (byte) alarm.repeatMode;
        if (alarm.date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(alarm.date);
            bytes[5] = (byte) (calendar.get(Calendar.YEAR) - 2000);
            bytes[6] = (byte) (calendar.get(Calendar.MONTH) + 1);
            bytes[7] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        }
        return bytes;
    }
}
