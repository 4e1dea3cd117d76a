package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the game under Robolectric (see Host and Session):
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=host.Play
 *     -Dframes=600 -Dinput="..."
 */
public final class Play {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
