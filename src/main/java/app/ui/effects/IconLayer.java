/*
 * Holds three background viewports that init rebuilds each session and render draws in a fixed
 * order. When tutorialDone is set, the bottom layer's position is halved the first time init runs.
 * Because dispose nulls all three viewports, render needs a new init after it.
 */
package app.ui.effects;

import app.core.state.GameState;
import app.viewport.Viewport;

public final class IconLayer {
    private static Viewport topLayer; private static Viewport middleLayer; private static Viewport bottomLayer;
    public static int width; public static int height;

    private static int[] offsets;
    static {
        offsets = new int[] { 548, 448 };
    }

    private static boolean initialized = false;

    /**
     * Initialize background layers.
     */
    public static void init() {
        // The halving runs only once per class load; for example, 548 and 448 become 274 and 224.
        if (!initialized) {
            initialized = true;
            if (GameState.tutorialDone) {
                for (int i = 0; i < offsets.length; i++) {
                    offsets[i] /= 2;
                }
            }
        }

        // The top and middle layers share the centre point 640, 384, while only the bottom layer
        // uses the adjustable offsets.
        topLayer = new Viewport(2082);
        topLayer.setPosition(640, 384);
        middleLayer = new Viewport(2083);
        middleLayer.setPosition(640, 384);
        width = 1280; height = 768;
        bottomLayer = new Viewport(2074);
        bottomLayer.setPosition(offsets[0], offsets[1]);
    }

    public static void dispose() {
        topLayer = null; middleLayer = null; bottomLayer = null;
    }

    public static void onIdle() {
    }

    /**
     * Draw background layers.
     */
    public static void render() {
        // The bottom layer is drawn last on every call.
        topLayer.drawCurrent();
        middleLayer.drawCurrent();;
        bottomLayer.drawCurrent();
    }
}
