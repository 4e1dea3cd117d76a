/*
 * Holds the scene mode (intro, active or play), the shared fade interpolator and the view offset
 * that CameraPan writes and StageFlow and the renderers read.
 */
package game.scene.render;

import app.geom2.Vector2i;
import app.graphics.Effects;
import app.interpolation.Interpolator;

public final class ModeState {

    public static final int MODE_INTRO = 0;
    public static final int MODE_ACTIVE = 1;
    public static final int MODE_PLAY = 2;

    public static int mode;
    public static Interpolator sprite;
    public static Vector2i cursor;

    public static void setMode(int newMode) {
        mode = newMode;
        // Each mode sets a fade target on sprite, which must already exist. Entering play also
        // unloads two image ranges.
        switch (newMode) {
            case MODE_INTRO:
                sprite.setTarget(0);
                break;
            case MODE_ACTIVE:
                sprite.setTarget(0xff);
                break;
            case MODE_PLAY:
                sprite.setTarget(0);
                Effects.unloadImages(2853, 11);
                Effects.unloadImages(1831, 20);
                break;
        }
    }
}
