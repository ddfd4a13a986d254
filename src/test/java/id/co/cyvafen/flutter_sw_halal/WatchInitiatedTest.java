package id.co.cyvafen.flutter_sw_halal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.CALL;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.connected;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.count;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.event;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.run;

import android.os.Vibrator;

import app.device.command.WatchSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import start.BootApp;

/** What the watch starts by itself, through the start and the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class WatchInitiatedTest {
    private static final String START = "watch send feea10066200";
    private static final String STOP = "watch send feea10066201";

    /** The watch's find-phone request rings the phone until the watch or stopPhoneAlarm stops it. */
    @Test
    public void findPhoneRings() throws Exception {
        WatchSession session = SmartwatchApplication.session;
        Vibrator vibrator = session.getVibrator();
        // A stop with nothing ringing only reports; the start is answered to the watch and rings.
        String out = connected(STOP, START);
        assertTrue(out, out.contains(event("findPhoneRequest", "stop") + "\n" + event("phoneAlarmState", "stopped")));
        assertTrue(out, out.contains("watch got feea100562\n" + event("findPhoneRequest", "start") + "\n"
                + event("phoneAlarmState", "ringing")));
        assertTrue(session.alarmPlayer.isPlaying() && session.alarmPlayer.isLooping());
        assertTrue(Shadows.shadowOf(vibrator).isVibrating());
        // Once more on the link that is up.
        out = run(false, STOP);
        assertTrue(out, out.contains(event("phoneAlarmState", "stopped")));
        assertNull(session.alarmPlayer);
        assertFalse(Shadows.shadowOf(vibrator).isVibrating());
        out = run(false, START, CALL + "stopPhoneAlarm");
        assertEquals(out, 1, count(out, event("phoneAlarmState", "ringing")));
        assertTrue(out, out.contains("watch got feea100662ff\n"));
        assertTrue(out, out.endsWith(event("phoneAlarmState", "stopped") + "\n"));
        assertNull(session.alarmPlayer);
        assertFalse(Shadows.shadowOf(vibrator).isVibrating());
    }

    /** Each frame the watch sends by itself gives its event; frames that carry nothing give none. */
    @Test
    public void watchEvents() throws Exception {
        String[][] sent = {
            {"feea1005a1", "sosAlert", ""},
            {"feea100564", "weatherUpdateRequest", "device meminta data cuaca terbaru"},
            {"feea1007bb0101", "muslimUpdateLocationRequest", "device meminta lokasi terbaru"},
            {"feea1008bb020201", "aiChatEvent", "onActivateRecording"},
            {"feea100abb0202020a0b", "aiChatEvent", "onStartRecording len=2"},
            {"feea1009bb02020402", "aiChatEvent", "onStopRecording type=REALTEK"},
            {"feea1007684800", "_hrMeasuring", "72"},
            {"feea10073b0101", "_tempMeasureState", "true"},
            {"feea1008b91a0010", "breathRate", "16"},
            {"feea10078e0201", "queryContinueBloodOxygenState", "true"},
            {"feea100bbb010300013412", "muslimPrayersStateChange", "saved=false list=[4660]"},
            {"feea100dbb04020103080ac800", "_waterIntakeChange",
                "WaterIntakeInfo{type=OTHER, index=3, time=8:10, amount=200}"},
        };
        // Not a frame, an unknown command, a heart rate still settling, an AI event without a name.
        StringBuilder frames = new StringBuilder("watch send 00112233 feea10057e feea1007680a01 feea1008bb0202ff");
        StringBuilder expected = new StringBuilder(event("connection_state", "CONNECTED") + "\n");
        for (String[] frame : sent) {
            frames.append(' ').append(frame[0]);
            expected.append(event(frame[1], frame[2])).append('\n');
        }
        String out = connected(frames.toString());
        assertTrue(out, out.endsWith(expected.toString()));
    }
}
