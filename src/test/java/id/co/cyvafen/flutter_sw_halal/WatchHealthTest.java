/*
 * Checks how the app decodes the watch's health and device replies: device info, steps and sleep,
 * heart rate, blood oxygen and paged series. Every test builds its reply lines with frame, which
 * adds the header and length to a command and payload, and runs them through connected. The output
 * is then checked three ways: for the command frames the app wrote (got), for exact event texts
 * (is), and for event lines found by label and fragment (seen). Expected timestamps are built from
 * T0 plus milliseconds.
 */
package id.co.cyvafen.flutter_sw_halal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.CALL;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.connected;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.count;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.device.protocol.WatchTime;
import start.BootApp;

/** Device info, steps and sleep, heart rate, blood oxygen against the watch's replies; decoding rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class WatchHealthTest {
    /**
     * Argument appended to category and timing queries to ask for the previous day.
     */
    private static final String YESTERDAY = " {\"day\":\"YESTERDAY\"}";
    // Watch seconds 1700000000 (00f15365) as shown.
    private static final long T0 = WatchTime.toLocalTime(1700000000000L);

    /** A frame: FE EA header and length, then cmd and payload (hex). */
    private static String frame(String cmdAndPayload) {
        // The length is the payload bytes plus four: frame("1255") has 2 bytes, so the result is
        // "feea1006" followed by "1255".
        return String.format("feea10%02x", cmdAndPayload.length() / 2 + 4) + cmdAndPayload;
    }

    /** An event with that label holds the fragment; no wait ended in NO_RESPONSE. */
    private static void seen(String out, String label, String fragment) {
        for (String line : out.split("\n")) {
            // Matching the label as the line's closing JSON field means only this exact label
            // counts, not a longer one that contains it.
            if (line.endsWith("\",\"label\":\"" + label + "\"}") && line.contains(fragment)) {
                // NO_RESPONSE is checked only once the fragment is found; a missing event fails
                // below and shows the whole output.
                assertFalse(out, out.contains("NO_RESPONSE"));
                return;
            }
        }
        throw new AssertionError(label + " " + fragment + "\n" + out);
    }

    /**
     * Exact match of the event text that WatchScript.event builds for this label.
     */
    private static void is(String out, String label, String info) {
        assertTrue(out, out.contains(event(label, info)));
    }

    private static void got(String out, String... commands) {
        for (String command : commands) {
            // Wrapping the command in frame and ending at the newline makes "5a" match only the
            // bare command and never "5a08".
            assertTrue(command, out.contains("watch got " + frame(command) + "\n"));
        }
    }

    @Test
    public void deviceInfo() throws Exception {
        // Each "watch reply" key repeats the leading bytes of the frames it carries, and is longer
        // when a sub-command follows, as with b706.
        String out = connected(
                "watch reply 12 " + frame("1255"), CALL + "queryDeviceBattery",
                "watch reply 2e " + frame("2ec8"), CALL + "queryDeviceVersion",
                // 0x5A type 1 "V1.2", type 4 "1.0.3"
                "watch reply 5a " + frame("5a0156312e32") + " " + frame("5a04312e302e33"),
                CALL + "queryFrimwareVersion", CALL + "queryUIVersionCode",
                "watch reply ba " + frame("ba004d4f5905073412") + " " + frame("ba030001"),
                CALL + "queryDeviceInfo", CALL + "querySupportDeviceRename",
                "watch reply 25 " + frame("25ff01028005"), CALL + "queryDeviceSupportFunction",
                "watch reply bb " + frame("bb02000302"), CALL + "querySupportAi",
                "watch reply b9 " + frame("b9160401") + " " + frame("b9110400"), CALL + "querySupportNewHrv",
                CALL + "querySupportStress",
                "watch reply 84 " + frame("8401030102"), CALL + "querySupportWatchFace",
                "watch reply bb " + frame("bb000005000102"), CALL + "querySupportWorldClock",
                "watch reply b706 " + frame("b70600401f00"), CALL + "queryAvailableStorage",
                CALL + "readDeviceRssi", "wait 5000");
        got(out, "12", "2e", "5a", "ba", "25", "bb", "b9", "84", "b412", "5a08", "b706");
        is(out, "queryDeviceBattery", "85");
        is(out, "queryDeviceVersion", "200");
        is(out, "queryFrimwareVersion", "V1.2");
        is(out, "queryUIVersionCode", "1.0.3");
        is(out, "queryDeviceInfo", "firmwareType=MOY mcuPlatform=5 chipId=7 feature=4660");
        is(out, "querySupportDeviceRename", "1");
        is(out, "queryDeviceSupportFunction", "display=false count=3 list=[1, 2, 5]");
        is(out, "querySupportAi", "provider=3");
        is(out, "querySupportNewHrv", "true");
        is(out, "querySupportStress", "false");
        is(out, "querySupportWatchFace", "displayId=259 supportList=[1, 2]");
        seen(out, "querySupportWorldClock", "maxCount=5, idList=[1, 2]");
        is(out, "queryAvailableStorage", "2048000 byte");
        is(out, "readDeviceRssi", "-55");
    }

    @Test
    public void stepsAndSleep() throws Exception {
        // Each query's reply lines stand before it, and multi-page answers such as 5902 and 5903
        // arrive as separate replies.
        String out = connected(
                "watch reply 10 " + frame("10d2040000808b080034340100e8030000"), CALL + "syncStep",
                // sleep records: state, hour, minute
                "watch reply 32 " + frame("32011700020100030400000600"), CALL + "syncSleep",
                "watch reply 32 " + frame("32011700020100000600"), CALL + "syncRemSleep",
                "watch reply 3301 " + frame("3301d007000070110100f049020063000000"), CALL + "queryHistoryStep {\"day\":1}",
                "watch reply b6 " + frame("b60100710112786000"), CALL + "queryHistorySleep {\"day\":0}",
                "watch reply bc " + frame("bc0100010d00000d2d"), CALL + "queryHistoryNapSleep",
                "watch reply 5902 " + frame("5902e803d007"), "watch reply 5903 " + frame("5903b80b"),
                CALL + "queryStepsCategory" + YESTERDAY,
                "watch reply 5c02 " + frame("5c02b0c41200"), "watch reply 5c03 " + frame("5c03409c0000"),
                CALL + "queryCaloriesCategory" + YESTERDAY,
                "watch reply 5d02 " + frame("5d0240e20100"), "watch reply 5d03 " + frame("5d0364000000"),
                CALL + "queryDistanceCategory" + YESTERDAY,
                "wait 5000");
        got(out, "10", "32", "b6", "3301", "b60001", "3303", "b60100", "bc0100", "5902", "5903");
        is(out, "syncStep", "steps=1234 dist=78956 time=1000");
        seen(out, "syncSleep", " total=420 restful=180 light=120 sober=0 rem=120 details=[DetailBean{startTime=1380,");
        // No REM from the watch: a quarter of the light sleep counts as REM.
        seen(out, "syncRemSleep", " total=420 restful=300 light=90 sober=0 rem=30 ");
        is(out, "queryHistoryStep", "[YESTERDAY] steps=2000 dist=15007");
        seen(out, "queryHistorySleep", " total=420 restful=270 light=150 sober=0 rem=0 ");
        is(out, "queryHistoryNapSleep", "[TODAY] size=1 data=[NapSleep{start=780, end=825, duration=45}]");
        // e803, d007 and b80b read little-endian are 1000, 2000 and 3000, spread over pages 02 and
        // 03.
        is(out, "stepsCategorySeries", "hari=YESTERDAY start=0 interval=30 values=[1000,2000,3000]");
        is(out, "caloriesCategorySeries", "hari=YESTERDAY start=0 interval=30 values=[123,4]");
        is(out, "distanceCategorySeries", "hari=YESTERDAY start=0 interval=30 values=[1234,1]");
    }

    @Test
    public void heartRate() throws Exception {
        StringBuilder moves = new StringBuilder("37");
        // Builds one movement reply holding three records, one for each sport type from 1 to 3,
        // all with the same times and totals.
        for (int type = 1; type <= 3; type++) {
            // start, end, duration, sport type, steps, distance, calories
            moves.append("00f1536558f353655802000").append(type).append("64000000500000001400").append("0000");
        }
        List<String> lines = new ArrayList<>(List.of(
                "watch reply 6d " + frame("6d48"), CALL + "startMeasureOnceHeartRate",
                CALL + "enableTimingMeasureHeartRate {\"interval\":10}", CALL + "disableTimingMeasureHeartRate",
                "watch reply 2f " + frame("2f0a"), CALL + "queryTimingMeasureHeartRate",
                "watch reply ab " + frame("ab00024800f15365502cf25365"), CALL + "queryHistoryHeartRate",
                "watch reply 37 " + frame(moves.toString()), CALL + "queryMovementHeartRate",
                CALL + "queryLastDynamicRate {\"type\":\"SECOND_HEART_RATE\"}",
                // first packet (start time, values), a middle one, the last
                "watch send " + frame("341000f15365003d3e") + " " + frame("34113ffa") + " " + frame("3412")));
        // Four pages of today's heart rate and four of the timing history, each reply keyed by its
        // page index as the last byte.
        for (int i = 0; i < 4; i++) {
            lines.add("watch reply 350" + i + " " + frame("350" + i + "3c46"));
            lines.add("watch reply b602010" + i + " " + frame("b602010" + i + "5a64"));
        }
        lines.addAll(List.of(CALL + "queryTodayHeartRate {\"type\":1}", CALL + "queryHistoryTimingHeartRate {\"day\":1}",
                "wait 5000"));
        // One script in which the replies for every page are queued before the two queries that
        // read them.
        String out = connected(lines.toArray(new String[0]));
        got(out, "6d00", "1f0a", "1f00", "2f", "ab00", "37", "3410", "3500", "3503", "3504", "b6020100", "b6020103");
        // Three 3410 frames, as many as the packets in the watch send line.
        assertEquals(out, 3, count(out, "watch got " + frame("3410") + "\n"));
        is(out, "startMeasureOnceHeartRate", "72");
        is(out, "queryTimingMeasureHeartRate", "10");
        // Five minutes later is T0 plus 300000 ms.
        is(out, "queryHistoryHeartRate", "size=2 data=[" + T0 + ":72, " + (T0 + 300000) + ":80]");
        seen(out, "queryMovementHeartRate", "size=3 data=[CRPMovementHeartRateInfo{type=1, startTime=" + T0
                + ", endTime=" + (T0 + 600000) + ", validTime=600, steps=100, distance=80, calories=20}");
        // 250 is out of range (0); the first value, 0, is dropped.
        seen(out, "heartRateSeries", "SECOND_HEART_RATE start=" + T0 + " interval=1 allDay=false values=[61,62,63,0]");
        // today: the slots after now are cleared
        seen(out, "heartRateSeries", " interval=5 allDay=true values=[60,");
        // Two values per page over four pages give these eight.
        seen(out, "heartRateSeries", " interval=5 allDay=true values=[90,100,90,100,90,100,90,100]");
    }

    @Test
    public void bloodOxygen() throws Exception {
        List<String> lines = new ArrayList<>(List.of(
                "watch reply 6b00 " + frame("6b62"), CALL + "startMeasureBloodOxygen", CALL + "stopMeasureBloodOxygen",
                CALL + "enableTimingMeasureBloodOxygen {\"interval\":6}", CALL + "disableTimingMeasureBloodOxygen",
                "watch reply ab " + frame("ab02016100f15365"), CALL + "queryHistoryBloodOxygen",
                "watch reply 3e " + frame("3e005a")));
        // Nineteen pages, 3e01 to 3e13, follow page 00; page i carries 90 + i % 10, so page 13
        // (0d) carries 93 and page 10 carries 90.
        for (int i = 1; i < 20; i++) {
            lines.add(String.format("watch reply 3e%02x %s", i, frame(String.format("3e%02x%02x", i, 90 + i % 10))));
        }
        // Pages 3c04 to 3c07 each hold 6000, which gives the 96,0 pairs checked below.
        for (int i = 4; i < 8; i++) {
            lines.add("watch reply 3c0" + i + " " + frame("3c0" + i + "6000"));
        }
        lines.addAll(List.of(CALL + "queryLast24HourBloodOxygen", CALL + "queryTimingBloodOxygen" + YESTERDAY,
                "wait 5000"));
        String out = connected(lines.toArray(new String[0]));
        got(out, "6b00", "6b", "7e06", "7e", "ab", "3e", "3e01", "3e13", "3c04", "3c07");
        is(out, "startMeasureBloodOxygen", "98");
        is(out, "queryHistoryBloodOxygen", "size=1 items=[" + T0 + ":97]");
        seen(out, "bloodOxygenSeries", " interval=1 values=[90,");
        seen(out, "bloodOxygenSeries", " interval=5 values=[96,0,96,0,96,0,96,0]");
    }

    @Test
    public void fieldsAreLittleEndianButTheFaceIdAndUnsigned() throws Exception {
        // Replies chosen so that byte order and sign change the decoded values.
        String out = connected(
                "watch reply ba " + frame("ba004d4f590507c8"), CALL + "queryDeviceInfo",
                "watch reply 84 " + frame("848001c8"), CALL + "querySupportWatchFace",
                "watch reply ab " + frame("ab02026100f153655e000000f0"), CALL + "queryHistoryBloodOxygen");
        // The one-byte feature field reads c8 as 200, not as a negative byte.
        is(out, "queryDeviceInfo", "firmwareType=MOY mcuPlatform=5 chipId=7 feature=200");
        // The face id is read big-endian and unsigned: 80 01 gives 32769.
        is(out, "querySupportWatchFace", "displayId=32769 supportList=[200]");
        // f0000000 is read unsigned, so the expected time is built from a long literal; as an int
        // it would be negative.
        is(out, "queryHistoryBloodOxygen", "size=2 items=[" + T0 + ":97," + WatchTime.toLocalTime(0xf0000000L * 1000) + ":94]");
    }

    @Test
    public void pagedSeriesStartsAfreshAndEndsAtItsLastPage() throws Exception {
        // The same two pages answer two identical queries, and both must give the same two-value
        // series, so nothing from the first query carries into the second.
        String out = connected(
                "watch reply 5902 " + frame("5902e803"), "watch reply 5903 " + frame("5903d007"),
                CALL + "queryStepsCategory" + YESTERDAY, CALL + "queryStepsCategory" + YESTERDAY,
                "watch reply 5c02 " + frame("5c02b0c41200"), CALL + "queryCaloriesCategory" + YESTERDAY, "wait 5000");
        assertEquals(out, 2, count(out, event("stepsCategorySeries", "hari=YESTERDAY start=0 interval=30 values=[1000,2000]")));
        // Page 03 ends the series, so page 04 is never asked for.
        assertFalse(out, out.contains("watch got " + frame("5904")));
        // No last page: the app asks for it, then the wait ends.
        assertTrue(out, out.contains("watch got " + frame("5c03") + "\n"));
        // Checked with is rather than seen, because seen would fail on this NO_RESPONSE.
        is(out, "caloriesCategorySeries", "NO_RESPONSE watchdog 5");
    }
}
