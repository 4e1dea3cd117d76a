package host;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric there is no GL: every GL call does nothing and glGetString returns null. The
 * game reads the renderer and extension strings at start, so here they are empty: no extensions,
 * no particular renderer.
 */
@Implements(GLES10.class)
public class ShadowGLES10 {
    @Implementation
    protected static String glGetString(int name) {
        return "";
    }
}
