/*
 * Drives Start with push and token lines and checks what is printed. A push with a title is shown
 * as a notification on its channel, a data-only push is forwarded to Dart as pushMasuk, and a new
 * token goes to Dart as tokenBaru unless ChatMute.pushChannel is null.
 */
package id.co.cyvafen.flutter_sw_halal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.device.command.ChatMute;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.BootApp;
import start.Start;

/** A push is shown as a notification or forwarded to Dart; a new token goes to Dart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class PushNadiTest {
    private static String run(String... lines) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Start.run(Arrays.asList(lines), new PrintStream(printed, true));
        return printed.toString();
    }

    @Test
    public void showsOrForwards() throws Exception {
        String out = run("push {\"judul\":\"Jadwal\",\"isi\":\"Bus 07.00\",\"alert_id\":\"a1\",\"kanal\":\"swhalal_jadwal\"}",
                "push {\"segarkan\":\"chat\",\"room\":\"7\"}", "token t2");
        // The id is 7100 plus the low 16 bits of the alert_id hash, so it falls between 7100 and
        // 72635; the forwarded JSON lists its keys in sorted order, room before segarkan.
        assertEquals(out, "notification " + (7100 + ("a1".hashCode() & 0xFFFF)) + " swhalal_jadwal Jadwal | Bus 07.00\n"
                + "invoke id.co.cyvafen.nadisafar/push pushMasuk {\"room\":\"7\",\"segarkan\":\"chat\"}\n"
                + "invoke id.co.cyvafen.nadisafar/push tokenBaru \"t2\"\n", out);
    }

    @Test
    public void untitledPushAndTokenBeforeTheEngine() throws Exception {
        // With the channel cleared, the token line is not forwarded to Dart.
        ChatMute.pushChannel = null;
        String out = run("push {\"isi\":\"x\"}", "token t3");
        // With no title the push shows as Nadi Safar on swhalal_alert, and its id is hashed from
        // "nullx", the missing alert id followed by the body.
        assertTrue(out, out.contains("notification " + (7100 + ("nullx".hashCode() & 0xFFFF)) + " swhalal_alert Nadi Safar | x"));
        assertFalse(out, out.contains("tokenBaru"));
    }
}
