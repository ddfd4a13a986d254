package id.co.cyvafen.flutter_sw_halal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.CALL;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.connected;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.BootApp;

/**
 * Goals and user, alarms, reminders, display and device settings through the start and the watch stand-in: each
 * setting's frame from its arguments (or their defaults), each query's event decoded from the watch's reply; then the
 * alarms' repeat days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class WatchSettingsTest {
    /** Runs the lines on a connected watch, waits past every watchdog, and checks that each call completed. */
    private static String script(String... lines) throws Exception {
        String[] all = java.util.Arrays.copyOf(lines, lines.length + 1);
        all[lines.length] = "wait 5200";
        String out = connected(all);
        // " error " with spaces matches the result form a failed call prints, as in "startScan
        // error NO_PERMISSION".
        assertFalse(out, out.contains("NO_RESPONSE") || out.contains(" error "));
        return out;
    }

    /** The frames were written in this order. */
    private static void written(String out, String... frames) {
        // Each search starts where the previous frame was found, so a frame printed ahead of one
        // listed before it fails the check; a frame not found gives -1, which fails the assertion.
        int at = 0;
        for (String frame : frames) {
            at = out.indexOf("watch got " + frame + "\n", at);
            assertTrue(frame + " in\n" + out, at >= 0);
        }
    }

    /** Each pair label, info was reported. */
    private static void events(String out, String... pairs) {
        // Pairs must come in label and info twos; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            assertTrue(out, out.contains(event(pairs[i], pairs[i + 1])));
        }
    }

    @Test
    public void goalsAndUser() throws Exception {
        // 12000 is 0x2ee0, written e0 2e 00 00 and read back the same. The daily-goals call
        // without arguments writes 0x1f40, 0x012c and 0x1e, the defaults 8000 steps, 300 calories
        // and 30 minutes. Both daily-goal frames end in five zero bytes to fill the 0x1b = 27-byte
        // frame. The user info bytes af 46 28 01 are 175, 70, 40 and 1.
        String out = script(
                CALL + "sendGoalSteps {\"steps\":12000}",
                "watch reply 26 feea100926e02e0000",
                CALL + "queryGoalStep",
                CALL + "sendDailyGoals {\"steps\":9000,\"calories\":400,\"trainingTime\":45}",
                CALL + "sendDailyGoals",
                "watch reply b9 feea1016b9100001282300000290010000042d000000",
                CALL + "queryDailyGoals",
                CALL + "sendUserInfo {\"weight\":70,\"height\":175,\"gender\":1,\"age\":40}");
        // Steps little-endian; daily goals as tag 1, 2, 4 and 4 bytes each after two zero bytes; user info in the
        // order height, weight, age, gender.
        written(out, "feea100916e02e0000", "feea100526",
                "feea101bb9000001282300000290010000042d0000000000000000",
                "feea101bb9000001401f0000022c010000041e0000000000000000", "feea1005b9", "feea100912af462801");
        events(out, "queryGoalStep", "12000",
                "queryDailyGoals", "DailyGoals{steps=9000, calories=400, trainingTime=45}");
    }

    @Test
    public void alarms() throws Exception {
        // In the queryAllAlarm reply each alarm takes 8 bytes in the written layout, so 02 00 16
        // 00 is alarm 2, off, at 22:00. The new-alarm reply has 15 00 and a count of 01 before its
        // records. The event shows the reply's enable byte 01, so alarm 3 reads back on although
        // it was sent off. deleteNewAlarm writes 05 02 and then the id.
        String out = script(
                CALL + "sendAlarm {\"id\":1,\"hour\":6,\"minute\":45,\"repeatMode\":65,\"enable\":true}",
                "watch reply 21 feea1015210101062d410000000200160000000000",
                CALL + "queryAllAlarm",
                CALL + "sendNewAlarm {\"id\":3,\"hour\":7,\"minute\":5,\"repeatMode\":31,\"enable\":false}",
                "watch reply b9 feea1010b9150001030107051f18060f",
                CALL + "queryAllNewAlarm",
                "watch reply b9",
                CALL + "deleteNewAlarm {\"id\":3}",
                CALL + "deleteAllNewAlarm");
        // An alarm is id, enable, hour, minute, repeat days and three date bytes; the new ones go after 05 00.
        written(out, "feea100d110101062d41000000", "feea100521", "feea100fb90500030007051f000000", "feea1005b9",
                "feea1008b9050203", "feea1005b9");
        // Fields inside each alarm are joined by \/, the JSON escape of a slash.
        events(out, "queryAllAlarm", "size=2 data=[ID: 1\\/time: 6:45\\/repeatMode: 65\\/enable: true, "
                        + "ID: 2\\/time: 22:0\\/repeatMode: 0\\/enable: false]",
                "queryAllNewAlarm", "[new] size=1 data=[ID: 3\\/time: 7:5\\/repeatMode: 31\\/enable: true]");
    }

    @Test
    public void reminders() throws Exception {
        // Drink water and hand washing share command 77 and reply 87 and are told apart by their
        // first byte, 01 or 03. Hand washing takes no start minute and writes 00, which reads back
        // as startMinute=0. The sedentary period 2d c8 09 15 is 45, 200, 9 and 21. Do-not-disturb
        // without arguments writes 16 00 06 00, which is 22:00 to 6:00. Its reply 73 05 a4 01 is
        // 0x0573 = 1395 = 23:15 and 0x01a4 = 420 = 7:00. The pill times 08 00 and 14 1e are 08:00
        // and 20:30.
        String out = script(
                CALL + "sendSedentaryReminder {\"enable\":false}",
                CALL + "sendSedentaryReminderPeriod {\"period\":45,\"steps\":200,\"startHour\":9,\"endHour\":21}",
                "watch reply 2d feea10062d01",
                CALL + "querySedentaryReminder",
                CALL + "sendDrinkWaterReminder {\"enable\":true,\"startHour\":7,\"startMinute\":30,\"count\":6,"
                        + "\"period\":90}",
                "watch reply 87 feea100b870101071e065a",
                CALL + "queryDrinkWaterReminderPeriod",
                CALL + "sendHandWashingReminder {\"enable\":false,\"startHour\":9,\"count\":4,\"period\":120}",
                "watch reply 87 feea100b87030009000478",
                CALL + "queryHandWashingReminderPeriod",
                "watch reply aa feea1040aa0501024f626174" + "00".repeat(27) + "02080001141e01" + "00".repeat(18),
                CALL + "queryPillReminder",
                CALL + "clearPillReminder",
                CALL + "sendDoNotDistrubTime {\"startHour\":23,\"startMinute\":15,\"endHour\":7}",
                CALL + "sendDoNotDistrubTime",
                "watch reply 81 feea1009817305a401",
                CALL + "queryDoNotDistrubTime");
        written(out, "feea10061d00", "feea1009732dc80915", "feea10052d", "feea100c770101071e065a00", "feea100587",
                "feea100b77030009000478", "feea100587", "feea1005aa", "feea10059a", "feea100971170f0700",
                "feea10097116000600", "feea100581");
        // The do-not-disturb reply gives start and end as minutes of the day, little-endian.
        events(out, "querySedentaryReminder", "true",
                "queryDrinkWaterReminderPeriod", "CRPDrinkWaterPeriodInfo{enable=true, startHour=7, startMinute=30, "
                        + "count=6, period=90, currentCups=0}",
                "queryHandWashingReminderPeriod", "CRPHandWashingPeriodInfo{enable=false, startHour=9, startMinute=0, "
                        + "count=4, period=120}",
                "queryPillReminder", "supportCount=5 list=[PillReminderInfo{index=1, type=2, name='Obat', dose=2, "
                        + "times=[08:00, 20:30]}]",
                "queryDoNotDistrubTime", "type=1 CRPPeriodTimeInfo{startHour=23, startMinute=15, endHour=7, endMinute=0}");
    }

    @Test
    public void displayAndDevice() throws Exception {
        // The brightness reply 04 05 gives current 4 of max 5, and the display-time reply 0f 01
        // gives 15 with the always-on flag set. Vibration STRONG writes level 03 after 00, the
        // call without arguments writes 02, and the query writes 01. In the language reply the
        // word 00 00 10 05 holds 0x1005 = 4096 + 4 + 1, which sets bits 0, 2 and 12.
        String out = script(
                CALL + "sendTapToWakeState {\"enable\":false}",
                "watch reply ac feea1006ac01",
                CALL + "queryTapToWakeState",
                CALL + "sendBatterySaving {\"enable\":true}",
                "watch reply a4 feea1006a401",
                CALL + "queryBatterySaving",
                CALL + "sendBrightness {\"brightness\":4}",
                "watch reply 8f feea10078f0405",
                CALL + "queryBrightness",
                CALL + "sendDisplayTime {\"seconds\":15}",
                "watch reply 8d feea10078d0f01",
                CALL + "queryDisplayTime",
                CALL + "sendVibrationStrength {\"strength\":\"STRONG\"}",
                CALL + "sendVibrationStrength",
                "watch reply b8 feea1007b80103",
                CALL + "queryVibrationStrength",
                CALL + "sendTimeSystem {\"type\":0}",
                "watch reply 27 feea10062700",
                CALL + "queryTimeSystem",
                CALL + "sendMetricSystem {\"type\":1}",
                "watch reply 2a feea10062a01",
                CALL + "queryMetricSystem",
                CALL + "sendDeviceLanguage {\"type\":12}",
                "watch reply 2b feea100a2b0c00001005",
                CALL + "queryDeviceLanguage",
                CALL + "sendQuickView {\"enable\":true}",
                "watch reply 28 feea10062801",
                CALL + "queryQuickView",
                CALL + "sendOtherMessageState {\"enable\":false}",
                "watch reply 2c feea10062c00",
                CALL + "queryOtherMessageState");
        // Each setting's frame is followed by the bare request of its query, as 9c 00 is followed
        // by ac.
        written(out, "feea10069c00", "feea1005ac", "feea10069401", "feea1005a4", "feea10067f04", "feea10058f",
                "feea10067d0f", "feea10058d", "feea1007b80003", "feea1007b80002", "feea1006b801", "feea10061700",
                "feea100527", "feea10061a01", "feea10052a", "feea10061b0c", "feea10052b", "feea10061801", "feea100528",
                "feea10061c00", "feea10052c");
        // Languages: one bit each in the big-endian words after the type byte, bit 0 first.
        events(out, "queryTapToWakeState", "true", "queryBatterySaving", "true", "queryBrightness", "current=4 max=5",
                "_displayTimeAlwaysOn", "true", "queryDisplayTime", "15", "queryVibrationStrength", "STRONG",
                "queryTimeSystem", "0", "queryMetricSystem", "1", "queryDeviceLanguage", "type=12 supported=[0, 2, 12]",
                "queryQuickView", "true", "queryOtherMessageState", "false");
    }

    @Test
    public void alarmRepeatDays() throws Exception {
        // Left out, enable becomes 01 and minute becomes 1e = 30 in both frames, and the new
        // alarm's hour is written as 04; repeat 0 is written as 00.
        String out = script(
                CALL + "sendAlarm {\"id\":4,\"hour\":5}",
                CALL + "sendNewAlarm {\"id\":5,\"repeatMode\":0}",
                "watch reply 21 feea100d210401051efe000000",
                CALL + "queryAllAlarm",
                "watch reply b9 feea1010b915000105010400ff000000",
                CALL + "queryAllNewAlarm");
        // Every day (127) when none is given, 0 for once; the watch's day bits read back unsigned, bit 7 included.
        written(out, "feea100d110401051e7f000000", "feea100fb905000501041e00000000");
        events(out, "queryAllAlarm", "size=1 data=[ID: 4\\/time: 5:30\\/repeatMode: 254\\/enable: true]",
                "queryAllNewAlarm", "[new] size=1 data=[ID: 5\\/time: 4:0\\/repeatMode: 255\\/enable: true]");
    }
}
