/*
 * Level viewports and dimensions that LevelController.start creates and reset clears.
 */
package app.level.view;

import app.viewport.Viewport;

public final class Buffers {
    public static int width;
    public static Viewport backBuffer;
    public static int height;
    public static Viewport frontBuffer;
}
