package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * One run of the game under Robolectric, for Play: -Dframes frames (600 unless given) with the
 * input of -Dinput (see Host.schedule), until the game exits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS, shadows = ShadowGLES10.class, instrumentedPackages = "app.render.ScreenRenderer")
public class Session {
    @Test
    public void play() {
        Host host = new Host(System.out);
        host.schedule(System.getProperty("input", ""));
        int frames = Integer.getInteger("frames", 600);
        for (int i = 0; i < frames && !host.exited(); i++)
            host.frame();
        host.finish();
    }
}
