/*
 * Drives blood pressure, temperature, HRV, stress and breath rate calls through the script runner
 * and checks two things: the frames written to the watch, and the events decoded from the watch's
 * replies. Each reply line sits in the script just before the call it answers. frame builds the FE
 * EA frames for both directions, reply wraps one as a reply line, and pages builds the twenty-page
 * minute series. Every test ends through run, which waits past the 5 s watchdog and fails if any
 * call went unanswered.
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
import java.util.Calendar;
import java.util.List;

import app.device.protocol.WatchTime;
import base.CommandParserBase;
import start.BootApp;

/**
 * Blood pressure, temperature, HRV, and stress and breath rate through the start and the watch stand-in,
 * the watch answering with bytes laid out as the dispatcher decodes them; then the length and range rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class WatchMeasurementsTest {
    // Two watch times, 1700000000 and 1700003600 s, little-endian; the app shifts them from the watch's GMT+8.
    private static final String T1 = "00f15365";
    private static final String T2 = "10ff5365";
    /**
     * The expected event times are the same millisecond values passed through the app's own
     * WatchTime.toLocalTime, so the expected text matches whatever shift the app applies.
     */
    private static final long L1 = WatchTime.toLocalTime(1700000000000L);
    private static final long L2 = WatchTime.toLocalTime(1700003600000L);

    /**
     * The length counts the five header bytes (FE, EA, flag, length, command) plus the payload's
     * bytes; its bit 8 goes into the flag's low bit and its low byte follows. For example,
     * frame(0x69, "7850") has length 7 and gives feea1007697850, and a 300-byte frame gets flag 11
     * and length byte 2c. The payload needs an even number of hex digits, since its length is
     * halved.
     */
    private static String frame(int cmd, String payload) {
        int length = 5 + payload.length() / 2;
        return String.format("feea%02x%02x%02x", 0x10 | length >> 8 & 1, length & 0xff, cmd) + payload;
    }

    /**
     * The key is the hex of the request this reply answers, its command byte followed by any
     * leading payload bytes: "3b04" answers the written 3b 04 00.
     */
    private static String reply(String key, int cmd, String payload) {
        return "watch reply " + key + " " + frame(cmd, payload);
    }

    /** The watch's 20 pages of a minute series, each with 72 copies of value: page 0 for key, page i for key + i. */
    private static List<String> pages(String key, String value) {
        // Each page is its index byte followed by 72 values, so 20 pages hold 1440 minutes, one
        // day; with two-byte values a page frame is 5 + 1 + 144 = 150 bytes, below the 256 that
        // would set the flag bit. Page 0's key carries no index because that request goes out
        // bare, as the written feea10053d shows.
        List<String> lines = new ArrayList<>();
        for (int page = 0; page < 20; page++) {
            String index = String.format("%02x", page);
            lines.add(reply(page == 0 ? key : key + index, Integer.parseInt(key, 16), index + value.repeat(72)));
        }
        return lines;
    }

    /**
     * Adds to the list it is given, so callers wrap List.of in a new ArrayList; List.of alone
     * would throw UnsupportedOperationException on the add.
     */
    private static String run(List<String> lines) throws Exception {
        lines.add("wait 5100");
        String out = connected(lines.toArray(new String[0]));
        assertFalse(out, out.contains("NO_RESPONSE"));
        return out;
    }

    @Test
    public void bloodPressure() throws Exception {
        // 78 50 is 120 over 80 for the spot measurement. The continuous state's last byte, 01 or
        // 00, is reported as the state event by enable, disable and query alike, which is why true
        // appears twice.
        List<String> lines = new ArrayList<>(List.of(
                reply("69", 0x69, "7850"), CALL + "startMeasureBloodPressure",
                "watch reply 69", CALL + "stopMeasureBloodPressure",
                reply("7e", 0x8e, "0101"), CALL + "enableContinueBloodPressure",
                reply("7e", 0x8e, "0100"), CALL + "disableContinueBloodPressure",
                reply("8e", 0x8e, "0101"), CALL + "queryContinueBloodPressureState",
                reply("ab", 0xab, "0102" + "7850" + T1 + "8255" + T2), CALL + "queryHistoryBloodPressure"));
        // Each minute is 50 then 78, read in that order as 80 over 120.
        lines.addAll(pages("3d", "5078"));
        lines.add(CALL + "queryLast24HourBloodPressure");
        String out = run(lines);
        // Rebuilds each expected written frame from its hex: the first two digits are the command
        // and the rest the payload. So "69ffffff" is command 69 with payload ff ff ff, and "3d13"
        // is the request for page 19, the last one.
        for (String got : new String[]{"69", "69ffffff", "7e", "8e", "ab", "3d", "3d01", "3d13"}) {
            assertTrue(got, out.contains("watch got " + frame(Integer.parseInt(got.substring(0, 2), 16), got.substring(2)) + "\n"));
        }
        // The slash arrives as \/, the JSON escape the event's info carries.
        assertTrue(out, out.contains(event("startMeasureBloodPressure", "120\\/80")));
        assertEquals(out, 2, count(out, event("queryContinueBloodPressureState", "true")));
        assertTrue(out, out.contains(event("queryContinueBloodPressureState", "false")));
        // The ab reply has a leading 01, a count of 02, then per record systolic, diastolic and a
        // 4-byte little-endian time; 82 55 before T2 is 130/85.
        assertTrue(out, out.contains(event("queryHistoryBloodPressure",
                "size=2 items=[" + L1 + ":120\\/80," + L2 + ":130\\/85]")));
        // A day of minutes, split at now between today's series and yesterday's.
        assertTrue(out, out.contains("\"start=" + CommandParserBase.dayStart(0) + " interval=1 values=["));
        assertTrue(out, out.contains("\"start=" + CommandParserBase.dayStart(-1) + " interval=1 values=["));
        // 1440 is 20 pages times 72 values.
        assertEquals(1440, count(out, "80\\/120"));
    }

    @Test
    public void temperature() throws Exception {
        // The timing series comes in half days; the half of the current time of day comes last, to slots 0-23.
        int first = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12 ? 2 : 3;
        // The spot reply 00 6d 01 is 0x016d = 365 tenths, 36.5. The half-day replies carry 0x0170
        // (36.8) and 0x0171 (36.9) little-endian. Because first follows the hour, the 36.8 half
        // lands in the series' last 24 slots either way, which keeps the expected text fixed. The
        // timing replies use command 8e, and their last byte gives the continuous state.
        List<String> lines = new ArrayList<>(List.of(
                reply("3b", 0x3b, "006d01"), CALL + "startMeasureTemp",
                "watch reply 3b", CALL + "stopMeasureTemp",
                reply("3b", 0x8e, "0301"), CALL + "enableTimingMeasureTemp",
                reply("3b", 0x8e, "0300"), CALL + "disableTimingMeasureTemp",
                reply("3b04", 0x3b, "040" + first + "7001".repeat(24)),
                reply("3b", 0x3b, "040" + (5 - first) + "7101".repeat(24)),
                CALL + "queryTimingMeasureTemp {\"day\":\"TODAY\"}",
                CALL + "sendTempUnit {\"unit\":1}",
                reply("8c", 0x8c, "01"), CALL + "queryTempUnit"));
        // 6c 01 is 0x016c = 364 tenths, 36.4, for every minute.
        lines.addAll(pages("3f", "6c01"));
        lines.add(CALL + "queryLast24HourTemp");
        String out = run(lines);
        assertEquals(out, 5, count(out, "watch got feea10053b\n"));
        // 3b 04 00 is the half-day query the "3b04" reply answers, 7c 01 carries unit 1, and 3f 13
        // asks for page 19.
        assertTrue(out, out.contains("watch got feea10073b0400\n"));
        assertTrue(out, out.contains("watch got feea10067c01\n"));
        assertTrue(out, out.contains("watch got feea10063f13\n"));
        assertTrue(out, out.contains(event("startMeasureTemp", "36.5")));
        assertTrue(out, out.contains(event("queryContinueTempState", "true")));
        assertTrue(out, out.contains(event("queryContinueTempState", "false")));
        assertTrue(out, out.contains(event("temperatureSeries", "start=" + CommandParserBase.dayStart(-1)
                + " interval=30 values=[" + "36.9,".repeat(24) + "36.8,".repeat(23) + "36.8]")));
        assertTrue(out, out.contains(event("queryTempUnit", "FAHRENHEIT")));
        // Today up to this minute, yesterday from it on: one minute is in both.
        assertEquals(1441, count(out, "36.4"));
    }

    @Test
    public void hrv() throws Exception {
        // An HRV record is a little-endian time, a level byte, then RR intervals as little-endian
        // words: 20 03 is 800 and 26 03 is 806. That is nine bytes, matching the 09 that precedes
        // it in the queryHrv reply.
        String hrv = T1 + "07" + "2003" + "2603";
        // The interval replies end in the minutes, 1e = 30, or 00 once disabled. The count reply
        // 02 01 05 00 gives day 1 and count 5. The new-HRV history puts each value before its
        // time: 3c is 60 and 46 is 70.
        String out = run(new ArrayList<>(List.of(
                reply("95", 0xa5, "03" + hrv), CALL + "startMeasureHrv",
                "watch reply 95", CALL + "stopMeasureHrv",
                reply("95", 0xa5, "011e"), CALL + "enableHrvMeasure {\"interval\":30}",
                reply("95", 0xa5, "0100"), CALL + "disableHrvMeasure",
                reply("a5", 0xa5, "011e"), CALL + "queryHrvMeasureInterval",
                reply("9502", 0xa5, "02010500"), CALL + "queryHrvMeasureCount {\"day\":1}",
                reply("9502", 0xa5, "0201030009" + hrv), CALL + "queryHrv {\"day\":1,\"index\":3}",
                reply("b9", 0xb9, "160041"), CALL + "startMeasureNewHrv",
                "watch reply b9", CALL + "stopMeasureNewHrv",
                reply("b9", 0xb9, "1602003c" + T1 + "46" + T2), CALL + "queryHistoryNewHrv")));
        // The interval, count and record requests carry 01 1e, 02 01, and 02 01 03 00, that is the
        // interval, the day, and the day with a little-endian index.
        assertEquals(out, 3, count(out, "watch got feea100595\n"));
        assertTrue(out, out.contains("watch got feea100795011e\n"));
        assertTrue(out, out.contains("watch got feea1007950201\n"));
        assertTrue(out, out.contains("watch got feea10099502010300\n"));
        String measured = "waktu=" + L1 + " level=7 rri=[800,806]";
        assertTrue(out, out.contains(event("startMeasureHrv", measured)));
        assertEquals(out, 2, count(out, event("queryHrvMeasureInterval", "interval=30")));
        assertTrue(out, out.contains(event("queryHrvMeasureInterval", "interval=0")));
        assertTrue(out, out.contains(event("queryHrvMeasureCount", "day=1 count=5")));
        assertTrue(out, out.contains(event("queryHrv", "day=1 index=3 " + measured)));
        assertTrue(out, out.contains(event("startMeasureNewHrv", "65")));
        assertTrue(out, out.contains(event("queryHistoryNewHrv", "size=2 items=[" + L1 + ":60," + L2 + ":70]")));
    }

    @Test
    public void stressAndBreathRate() throws Exception {
        // 48 bytes from 10 to 57, one per half hour of a day, and the comma list the events print
        // for them.
        StringBuilder half = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int i = 10; i < 58; i++) {
            half.append(String.format("%02x", i));
            values.append(i == 10 ? "" : ",").append(i);
        }
        // The stress query for YESTERDAY is written with day code 01. The breath-rate query for
        // day 0 is written with 00, yet its reply's 01 makes the event say YESTERDAY, so the event
        // takes its day from the reply. 2a is 42; in the histories each value precedes its time
        // (1e = 30, 28 = 40, 10 = 16, 12 = 18).
        String out = run(new ArrayList<>(List.of(
                reply("b9", 0xb9, "11002a"), CALL + "startMeasureStress",
                "watch reply b9", CALL + "stopMeasureStress",
                reply("b9", 0xb9, "110101"), CALL + "enableTimingStress",
                reply("b9", 0xb9, "110100"), CALL + "disableTimingStress",
                reply("b91103", 0xb9, "110301" + half), CALL + "queryTimingStress {\"day\":\"YESTERDAY\"}",
                reply("b9", 0xb9, "1102001e" + T1 + "28" + T2), CALL + "queryHistoryStress",
                // The breath rate's timing state reads 0 as on.
                reply("b9", 0xb9, "1a0100"), CALL + "enableTimingBreathRate",
                reply("b9", 0xb9, "1a0101"), CALL + "disableTimingBreathRate",
                reply("b9", 0xb9, "1a0100"), CALL + "queryTimingBreathRateState",
                reply("b91a03", 0xb9, "1a0301" + half), CALL + "queryTimingBreathRate {\"day\":0}",
                reply("b9", 0xb9, "1a020010" + T1 + "12" + T2), CALL + "queryHistoryBreathRate")));
        // Nine of the eleven calls go out as a bare b9; the two series queries carry their
        // sub-command and day.
        assertEquals(out, 9, count(out, "watch got feea1005b9\n"));
        assertTrue(out, out.contains("watch got feea1008b9110301\n"));
        assertTrue(out, out.contains("watch got feea1008b91a0300\n"));
        assertTrue(out, out.contains(event("startMeasureStress", "42")));
        assertTrue(out, out.contains(event("queryTimingStressState", "true")));
        assertTrue(out, out.contains(event("queryTimingStressState", "false")));
        assertTrue(out, out.contains(event("stressSeries", "hari=YESTERDAY values=[" + values + "]")));
        assertTrue(out, out.contains(event("queryHistoryStress", "size=2 items=[" + L1 + ":30," + L2 + ":40]")));
        // Breath rate is true twice, from the enable reply's 00 and the query's 00; disable's 01
        // gives false.
        assertEquals(out, 2, count(out, event("queryTimingBreathRateState", "true")));
        assertTrue(out, out.contains(event("queryTimingBreathRateState", "false")));
        assertTrue(out, out.contains(event("breathRateSeries",
                "hari=YESTERDAY start=0 interval=0 values=[" + values + "]")));
        assertTrue(out, out.contains(event("queryHistoryBreathRate", "size=2 items=[" + L1 + ":16," + L2 + ":18]")));
    }

    @Test
    public void shortRepliesAndValuesOutOfRange() throws Exception {
        // 48 copies of 14, i.e. 20; dropping four hex digits leaves 46 values, two short of a day.
        String half = "14".repeat(48);
        String out = run(new ArrayList<>(List.of(
                // Shorter than 48 half hours, and a day mode past yesterday: no values.
                reply("b91103", 0xb9, "110301" + half.substring(4)), CALL + "queryTimingStress",
                reply("b91103", 0xb9, "110302" + half), CALL + "queryTimingStress",
                // A history record cut short, and a breath rate day code past the last history day.
                reply("b9", 0xb9, "1102001e" + T1 + "28"), CALL + "queryHistoryStress",
                reply("b91a03", 0xb9, "1a0307" + half), CALL + "queryTimingBreathRate")));
        // Each rejected series still produces an event dated TODAY with no values, whatever day
        // was asked, and the breath-rate one drops its start and interval. A history with one
        // record cut short reports no records at all, not even the whole record before it.
        assertEquals(out, 2, count(out, event("stressSeries", "hari=TODAY values=[]")));
        assertTrue(out, out.contains(event("queryHistoryStress", "size=0 items=[]")));
        assertTrue(out, out.contains(event("breathRateSeries", "hari=TODAY values=[]")));
    }
}
