/*
 * Runs scripted sessions against a connected watch and checks the exact frames the app writes and
 * the events it reports for weather, world clocks, messages, device control and Muslim features.
 * Each test passes script lines to WatchScript.connected: CALL lines invoke app methods, "watch
 * reply" lines stand before the query whose answer they carry, and a final wait closes the run.
 * The returned text is then searched for "watch got" frames, decoded events and error results. The
 * helper wrote also fails on any NO_RESPONSE in the output.
 */
package id.co.cyvafen.flutter_sw_halal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.CALL;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.RESULT;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.connected;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.event;

import java.util.HexFormat;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.BootApp;
import util.DebugLogger;

/** Weather and clocks, messages, device control, Muslim features; then the encodings they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class WatchControlTest {
    // World clock 3: +540 min (32400 s), 139.6503 E, 35.6762 N, second offset 3 min (the blank key), "Tokyo".
    private static final String TOKYO = "03907e0000fce4520828602002b4000000546f6b796f";

    /** Each frame was written; after the last wait no command is left without its answer. */
    private static void wrote(String out, String... frames) {
        for (String frame : frames) {
            // The trailing newline makes this a whole-frame match, so a frame that is only the
            // prefix of a longer written frame fails.
            assertTrue(frame + "\n" + out, out.contains("watch got " + frame + "\n"));
        }
        // One unanswered query anywhere fails the test, so every query in a script needs its reply
        // line placed before it.
        assertFalse(out, out.contains("NO_RESPONSE"));
    }

    @Test
    public void weatherAndClocks() throws Exception {
        String out = connected(
                CALL + "sendTodayWeather {\"city\":\"Jakarta\",\"temp\":30,\"weatherId\":3,\"pm25\":42,\"lunar\":\"ab\"}",
                CALL + "sendFutureWeather {\"days\":[{\"weatherId\":1,\"lowTemperature\":20,\"highTemperature\":31},{}]}",
                CALL + "sendLocalCity {\"city\":\"Bandung\"}",
                CALL + "sendWorldClock {\"\":3,\"city\":\"Tokyo\",\"timezoneMinutes\":540,\"latitude\":35.6762,"
                        + "\"longitude\":139.6503}",
                "watch reply bb feea101dbb0001" + TOKYO,
                CALL + "queryWorldClock {\"\":3}",
                CALL + "deleteWorldClock {\"\":3}",
                CALL + "resetWorldClockList {\"ids\":[1,2]}",
                "wait 5100");
        // pm25 42 follows flag 1, weather 3 and 30 degrees; "  ab" and "Jaka" in UTF-16BE; then the detail frame
        // with the default sunrise 6:00 and sunset 18:30 and the city in UTF-8. A missing day takes 5, 25, 35.
        wrote(out, "feea101a4301031e002a0020002000610062004a0061006b0061",
                "feea1015b500031e2a000600121e4a616b61727461",
                "feea101a4201141f051923" + "00".repeat(15),
                "feea100c4542616e64756e67",
                "feea101dbb0002" + TOKYO,
                "feea1008bb000103", "feea1008bb000303", "feea1009bb00040102");
        // timeZone is the 540 minutes times 60, giving 32400 seconds, and jetLag is the blank
        // key's 3 minutes times 60, giving 180 seconds.
        assertTrue(out, out.contains(event("queryWorldClock", "CRPWorldClockInfo{id=3, timeZone=32400, "
                + "longitude=139.6503, latitude=35.6762, jetLag=180, city='Tokyo'}")));
    }

    @Test
    public void messages() throws Exception {
        // The second message is empty, and its short frame in the list below shows that it is
        // still written rather than skipped.
        String out = connected(
                CALL + "sendMessage {\"message\":\"Ali: halo \\ud83d\\ude00\",\"type\":1}",
                CALL + "sendMessage {\"message\":\"\",\"type\":1}",
                "watch reply b9 feea100bb9140000010381",
                CALL + "queryMessageList",
                "wait 5100");
        // Type 1 from protocol 161 on (the default version 200); the emoji goes as "[emoji]".
        wrote(out, "feea10174101416c693a2068616c6f205b656d6f6a695d", "feea10064101", "feea1005b9");
        // This list event is decoded from the queued b9 reply, not from the two messages just
        // sent.
        assertTrue(out, out.contains(event("queryMessageList", "[1, 3, 129]")));
    }

    @Test
    public void deviceControl() throws Exception {
        String out = connected(CALL + "findDevice", CALL + "startFindPhone", CALL + "stopFindPhone",
                CALL + "enterCameraView", CALL + "exitCameraView", CALL + "shutDown", CALL + "removeBond",
                CALL + "syncTime", CALL + "enableSos {\"enable\":false}",
                "watch reply bb feea1008bb080001", CALL + "querySosState", "wait 5100");
        // The syncTime frame depends on the clock, so it stays out of this list and is matched by
        // a pattern below.
        wrote(out, "feea100561", "feea10066201", "feea100662ff", "feea100566", "feea1006530e", "feea10065100",
                "feea1005f8", "feea1008bb080100", "feea1005bb");
        assertTrue(out, out.contains(event("removeBond", "ok")));
        assertTrue(out, out.contains(event("querySosState", "true")));
        // syncTime: the local wall-clock time read as if at GMT+8, in seconds, then 8; then the zone's own offset.
        Matcher time = Pattern.compile("watch got feea100a31([0-9a-f]{8})08\n").matcher(out);
        assertTrue(out, time.find());
        long now = System.currentTimeMillis();
        int offset = TimeZone.getDefault().getOffset(now);
        long sent = DebugLogger.readUInt32(HexFormat.of().parseHex(time.group(1)));
        // Worked example at UTC+7: now 1700000000000 ms and offset 25200000 give 1700025200 s of
        // wall time, and minus 28800 s for GMT+8 that is 1699996400; the 60-second margin covers
        // the time passing between the write and this check.
        assertEquals((now + offset) / 1000 - 8 * 3600, sent, 60);
        // The offset is turned from milliseconds into seconds (25200 at UTC+7) and encoded with
        // the same DebugLogger helper before it is looked for after bb0700.
        wrote(out, "feea100bbb0700" + HexFormat.of().formatHex(DebugLogger.intToBytes(offset / 1000)));
    }

    @Test
    public void muslimFeatures() throws Exception {
        // Five prayer minutes are sent, while the reply queued just after answers the later query
        // with only three.
        String out = connected(
                CALL + "sendMuslimPrayersState {\"saved\":false,\"prayers\":[300,720,900,1080,1170]}",
                "watch reply bb feea100ebb0103022c01d0028403",
                CALL + "queryMuslimSavedPrayers",
                CALL + "sendMuslimPrayerNotification {\"fajr\":true,\"isha\":true}",
                "watch reply bb feea100fbb01040201010000000001",
                CALL + "queryMuslimPrayerNotification",
                CALL + "sendMuslimPrayerCompensation {\"menit\":[2,-3,200]}",
                "watch reply bb feea100fbb01060102fd7f00000000",
                CALL + "queryMuslimPrayerCompensation",
                CALL + "sendMuslimPrayerCalculationType {\"type\":\"MWL\",\"asrType\":\"HANAFI\"}",
                "watch reply bb feea100cbb01050202010205",
                CALL + "queryMuslimPrayerCalculationType",
                CALL + "sendMuslimLocation {\"timezoneMinutes\":420,\"latitude\":-6.2,\"longitude\":106.816666}",
                CALL + "sendMuslimTasbihSetting {\"startHour\":6,\"endHour\":22,\"interval\":30,\"repeatMode\":31}",
                "watch reply bb feea100fbb010002010600160a1e1f",
                CALL + "queryMuslimTasbihSetting",
                CALL + "sendMuslimNameState {\"saved\":true,\"names\":[1,2,300]}",
                "watch reply bb feea100bbb010202010263",
                CALL + "queryMuslimSavedName",
                "wait 5100");
        // Prayer minutes as 16-bit little-endian words; compensation clamped to a signed byte; Hanafi is 1;
        // longitude before latitude in millionths, the zone in seconds; tasbih defaults: on, minutes 0.
        wrote(out, "feea1013bb010301012c01d002840338049204", "feea100fbb01040101010000000001",
                "feea100fbb01060002fd7f00000000", "feea100abb0105000201",
                "feea1013bb01019ae45d064065a1ff70620000", "feea100fbb01000001060016001e1f",
                "feea100cbb0102010001022c");
        assertTrue(out, out.contains(event("queryMuslimSavedPrayers", "[300, 720, 900]")));
        // The items map has no fixed order, so its text is captured whole and each key is tested
        // below with its own lookahead.
        Matcher items = Pattern.compile("\\{\"info\":\"enable=true items=\\{([^}]*)\\}\",\"label\":\"queryMuslimPrayerNotification")
                .matcher(out);
        assertTrue(out, items.find());
        assertTrue(items.group(1), items.group(1).matches("(?=.*FAJR=true)(?=.*ISHA=true)(?=.*DHUHR=false).*"));
        // The event reports what the reply holds: seven slots, the last four of them zero.
        assertTrue(out, out.contains(event("queryMuslimPrayerCompensation", "len=7 [2, -3, 127, 0, 0, 0, 0]")));
        assertTrue(out, out.contains(event("queryMuslimPrayerCalculationType", "type=MWLHANAFI supported=[MWL, KEMENAG]")));
        assertTrue(out, out.contains(event("queryMuslimTasbihSetting",
                "enable=true startHour=6 startMinute=0 endHour=22 endMinute=10 interval=30 repeatMode=31")));
        assertTrue(out, out.contains(event("queryMuslimSavedName", "[1, 2, 99]")));
    }

    @Test
    public void weatherAndMessageText() throws Exception {
        // Unlike the first weather test, these calls use a negative temperature, explicit sun
        // times, a festival and a non-Latin city, and the second call has only an empty city.
        String out = connected(
                // A festival replaces the lunar text, cut to 4 characters; a trailing U+5E02 leaves the city.
                CALL + "sendTodayWeather {\"city\":\"\\u6df1\\u5733\\u5e02\",\"temp\":-5,\"weatherId\":2,\"lunar\":\"abcdef\","
                        + "\"festival\":\"Idul Fitri\",\"sunriseHour\":5,\"sunriseMinute\":40,\"sunsetHour\":17,\"sunsetMinute\":55}",
                CALL + "sendTodayWeather {\"city\":\"\"}",
                // Type 0 keeps 38 UTF-8 bytes and adds an ellipsis; a title is cut below 64 bytes; before
                // protocol 161 type 131 goes as 3.
                CALL + "sendMessage {\"message\":\"Salam ya akhi, apa kabar hari ini? Sudah makan?\",\"type\":0}",
                CALL + "sendMessage {\"message\":\"" + "T".repeat(70) + ":isi\",\"type\":1}",
                CALL + "sendMessage {\"message\":\"x\",\"type\":131,\"versionCode\":160}",
                "wait 5100");
        wrote(out, "feea1014430002fb004900640075006c6df15733", "feea1014b50002fb000005281137e6b7b1e59cb3",
                "feea102f410053616c616d20796120616b68692c20617061206b61626172206861726920696e693f20537564e280a6",
                "feea10494101" + "54".repeat(63) + "3a697369", "feea1007410378");
        // The count pins the output to exactly the five frames above, so no call may write
        // anything more, the cityless weather call included.
        assertEquals(out, 5, WatchScript.count(out, "watch got "));
    }

    @Test
    public void clockCoordinatesAndPrayerErrors() throws Exception {
        // Lima: -300 min, 77.0428 W, 12.0464 S, second offset 1 min; signed both ways.
        String lima = "01b0b9ffff906b68fbc02f48ff3c0000004c696d61";
        // A negative zone and negative coordinates go through the same send, reply and query path
        // as Tokyo.
        String out = connected(
                CALL + "sendWorldClock {\"\":1,\"city\":\"Lima\",\"timezoneMinutes\":-300,\"latitude\":-12.0464,"
                        + "\"longitude\":-77.0428}",
                "watch reply bb feea101cbb0001" + lima,
                CALL + "queryWorldClock {\"\":1}",
                "watch reply bb feea1008bb000101",
                CALL + "queryWorldClock {\"\":1}",
                CALL + "sendMuslimPrayersState {\"prayers\":[]}",
                CALL + "sendMuslimPrayerCompensation {\"menit\":[]}",
                CALL + "sendMuslimPrayerCalculationType {\"asrType\":\"MALIKI\"}",
                "wait 5100");
        // Only the send frame is listed here; the query frames are counted further down.
        wrote(out, "feea101cbb0002" + lima);
        // -300 minutes is -18000 seconds, and the 1-minute second offset gives jetLag 60.
        assertTrue(out, out.contains(event("queryWorldClock", "CRPWorldClockInfo{id=1, timeZone=-18000, "
                + "longitude=-77.0428, latitude=-12.0464, jetLag=60, city='Lima'}")));
        // A reply shorter than 19 bytes has no clock; no prayer list sends nothing; the others refuse.
        assertTrue(out, out.contains(event("queryWorldClock", "null")));
        // Three frames in all: the clock send and its two queries, and nothing from the three
        // prayer calls.
        assertEquals(out, 3, WatchScript.count(out, "watch got feea10"));
        assertTrue(out, out.contains(RESULT + "sendMuslimPrayerCompensation error EXCEPTION IllegalArgumentException: menit wajib diisi"));
        // Only the exception type is pinned here, not its message.
        assertTrue(out, out.contains(RESULT + "sendMuslimPrayerCalculationType error EXCEPTION IllegalArgumentException"));
    }
}
