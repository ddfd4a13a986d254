/*
 * Runs Start with one line that opens the Health Connect rationale action and checks the printed
 * screen: its title, then text that opens with the data-written heading and names the server's
 * privacy policy.
 */
package id.co.cyvafen.flutter_sw_halal;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.BootApp;
import start.Start;

/** Health Connect opens the privacy screen by its action; the text names the app by its label. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class PrivacyScreenTest {
    @Test
    public void showsTheText() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Start.run(Collections.singletonList("open androidx.health.ACTION_SHOW_PERMISSIONS_RATIONALE"),
                new PrintStream(printed, true));
        String out = printed.toString();
        // The doubled backslash means the output holds a literal \n, so line breaks in the text
        // are printed JSON-escaped.
        assertTrue(out, out.startsWith("shows [\"Privasi data kesehatan\",\"Cara SW Halal memakai data Health Connect\\n\\n"
                + "DATA YANG DITULIS\\nSW Halal menyalin"));
        assertTrue(out, out.contains("server SW Halal mengikuti kebijakan privasi"));
    }
}
