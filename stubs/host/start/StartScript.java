// Part of the start (test class path): the start's entry point. Robolectric boots the app (BootApp) for this test;
// the script comes from -Dscript=path:  mvn -q test -Dtest=StartScript -Dscript=path
package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class StartScript {
    @Test
    public void run() throws Exception {
        Start.run(Start.script(), System.out);
    }
}
