package id.co.cyvafen.flutter_sw_halal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.CALL;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.CONNECT;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.RESULT;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.WATCH;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.count;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.event;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.BootApp;
import util.DebugLogger;

/** Scan and link through the start and the watch stand-in, then the rules the link rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class WatchLinkTest {
    @Test
    public void scan() throws Exception {
        String out = run(false,
                CALL + "startScan",
                WatchScript.GRANT,
                "watch advertise C0:FF:EE:00:00:02 SW-2 -70",
                CALL + "startScan",
                "wait 10500",
                CALL + "startScan",
                "wait 300",
                CALL + "cancelScan");
        assertTrue(out, out.contains(RESULT + "startScan error NO_PERMISSION permission belum lengkap"));
        // Each scan reports each watch once, and answers with the list when it times out or is cancelled.
        String first = "{\"mac\":\"C0:FF:EE:00:00:01\",\"name\":\"SW-1\",\"rssi\":-55}";
        String second = "{\"mac\":\"C0:FF:EE:00:00:02\",\"name\":\"SW-2\",\"rssi\":-70}";
        assertEquals(out, 2, count(out, "{\"device\":" + first + ",\"label\":\"scan_device\"}"));
        assertEquals(out, 2, count(out, "{\"device\":" + second + ",\"label\":\"scan_device\"}"));
        assertEquals(out, 2, count(out, RESULT + "startScan ok [" + first + "," + second + "]"));
        assertTrue(out, out.contains(RESULT + "cancelScan ok null"));
    }

    @Test
    public void link() throws Exception {
        String out = run(true,
                CONNECT,
                CALL + "connectionStatus",
                "watch reply 2e feea10062ea1",
                CALL + "queryDeviceVersion",
                CALL + "getProtocolVersion",
                CALL + "bluetoothState",
                CALL + "setSdkLog {\"on\":false}",
                "wait 4000",
                CALL + "disconnect",
                CALL + "connectionStatus",
                CALL + "getProtocolVersion");
        assertTrue(out, out.contains(event("connection_state", "CONNECTING")));
        assertTrue(out, out.contains(RESULT + "connectionStatus ok {\"connected\":true,\"mac\":\"" + WATCH + "\"}"));
        assertTrue(out, out.contains("watch got feea10052e\n"));
        assertTrue(out, out.contains(RESULT + "getProtocolVersion ok 161"));
        assertTrue(out, out.contains(RESULT + "bluetoothState ok {\"bluetoothEnabled\":true,"));
        assertFalse(DebugLogger.logEnabled);
        // The poller keeps the state it finds; each state is reported once.
        assertEquals(out, 1, count(out, event("connection_state", "CONNECTED")));
        assertEquals(out, 1, count(out, event("connection_state", "DISCONNECTED")));
        assertTrue(out, out.contains(RESULT + "connectionStatus ok {\"connected\":false,\"mac\":null}"));
        assertTrue(out, out.endsWith(RESULT + "getProtocolVersion ok null\n"));
    }

    @Test
    public void commandRoute() throws Exception {
        String out = run(true,
                CALL + "queryGoalStep",
                CONNECT,
                "watch reply 26 feea1007261027",
                CALL + "queryGoalStep",
                CALL + "queryTimeSystem",
                "wait 4900",
                CALL + "connectionStatus",
                "wait 200");
        assertTrue(out, out.contains(RESULT + "queryGoalStep error NOT_CONNECTED"));
        // Frames go out in order; the answer ends the wait, the command without one ends after 5 s.
        assertTrue(out, out.contains(event("_sent", "queryGoalStep")));
        assertTrue(out, out.indexOf("watch got feea100526\n") < out.indexOf("watch got feea100527\n"));
        assertTrue(out, out.contains(event("queryGoalStep", "10000")));
        assertFalse(out, out.contains(event("queryGoalStep", "NO_RESPONSE watchdog 5")));
        assertTrue(out, out.indexOf(event("queryTimeSystem", "NO_RESPONSE watchdog 5"))
                > out.indexOf(RESULT + "connectionStatus"));
    }

    @Test
    public void framesFromTheWatch() throws Exception {
        // 300 bytes: length 0x12C, bit 8 in the flag byte; the watch sends it in 20-byte notifications. A frame that
        // does not start with FE EA is dropped before it.
        String text = "V".repeat(294);
        StringBuilder frame = new StringBuilder("feea112c5a04");
        for (char c : text.toCharArray()) {
            frame.append(Integer.toHexString(c));
        }
        String out = run(true, CONNECT, "watch reply 5a 0102030405 " + frame, CALL + "queryUIVersionCode");
        assertTrue(out, out.contains(event("queryUIVersionCode", text)));
    }

    @Test
    public void connectGuardsAndBluetoothOff() throws Exception {
        String nobody = CALL + "connect {\"mac\":\"C0:FF:EE:00:00:09\"}";
        String out = run(true, nobody, nobody, CONNECT, "bluetooth off", CONNECT, CALL + "startScan");
        // A second attempt at an address that has not come up, within 15 s of the first, is skipped.
        assertEquals(out, 1, count(out, event("_connectSkipped", "percobaan sebelumnya masih berjalan")));
        assertEquals(out, 2, count(out, event("_connectCalled", "true")));
        // Bluetooth switched off closes the link; with it off, connect and scan answer their errors.
        assertEquals(out, 1, count(out, event("connection_state", "DISCONNECTED")));
        assertTrue(out, out.indexOf(event("connection_state", "DISCONNECTED"))
                > out.indexOf(event("connection_state", "CONNECTED")));
        assertTrue(out, out.contains(event("_connectError", "bluetooth HP mati")));
        assertTrue(out, out.contains(RESULT + "startScan error SCAN_FAILED"));
    }
}
