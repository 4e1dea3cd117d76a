/*
 * Holds three static knobs, one per knobBounds row, forwards every touch to all of them, and draws
 * them at a shared offset whose y follows SceneController.player on each update; init must run
 * first.
 */
package app.game.ui.cockpit;

import app.core.state.ServerConfig;
import app.geom2.Vector2i;

public final class KnobGroup {
    private static Knob[] knobs;
    private static Vector2i viewport;

    private static int INDEX_FIRST = 0;
    private static int INDEX_SECOND = 1;
    private static int INDEX_THIRD = 2;

    /**
     * Knob i gets mode knobTypes[i], so the knobs take modes 2, 0 and 1.
     */
    private static int[] knobTypes = new int[] {
        INDEX_THIRD,
        INDEX_FIRST,
        INDEX_SECOND
    };

    private static int[][] knobBounds = new int[][] {
        { 340, 330 },
        { 640, 300 },
        { 900, 350 }
    };

    private static boolean scaled = false;

    public static void init() {
        // Halved once only, e.g. 640, 300 becomes 320, 150, however often init runs.
        if (!scaled) {
            scaled = true;

            if (ServerConfig.tutorialDone) {
                for (int i = 0; i < knobBounds.length; i++) {
                    knobBounds[i][0] /= 2;
                    knobBounds[i][1] /= 2;
                }
            }
        }

        viewport = new Vector2i();
        knobs = new Knob[knobBounds.length];

        for (int i = 0; i < knobs.length; i++) {
            knobs[i] = new Knob(knobTypes[i], knobBounds[i][0], knobBounds[i][1]);
        }
    }

    public static void update(int delta) {
        viewport.y = SceneController.player.value;

        for (int i = 0; i < knobs.length; i++) {
            knobs[i].update(delta);
        }
    }

    public static void reset() {
    }

    public static void handleTouch(int x, int y) {
        // No early exit: one touch can press every knob it lands on.
        for (int i = 0; i < knobs.length; i++) {
            knobs[i].hitTest(x, y);
        }
    }

    public static void draw() {
        for (int i = 0; i < knobs.length; i++) {
            knobs[i].draw(viewport);
        }
    }
}
