/*
 * Runs a two-sequence animated control at a fixed anchor: init builds the player, setToggled
 * switches between its sequences, draw(int) advances time, draw(Point2D) paints it and hitTest
 * checks a point against its bounds. init must run before any other call; release drops the player
 * and unloads both frame ranges.
 */
package app.ui.sprite;

import app.animation.AnimationPlayer;
import app.animation.AnimationSequence;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.geometry2.Point2D;

public final class ToggleController {
    private static boolean active;
    private static boolean initialized;
    private static int anchorX;
    private static boolean toggled;
    private static int anchorY;
    private static AnimationPlayer controller;

    static {
        ToggleController.anchorX = 1624;
        ToggleController.anchorY = 196;
        ToggleController.initialized = false;
    }

    public static void init() {
        // The guard survives release, so the anchor is halved only once: 1624 and 196 become 812
        // and 98.
        if (!ToggleController.initialized) {
            ToggleController.initialized = true;
            // The anchor is halved once when this flag is set.
            if (ServiceConfig.paused) {
                ToggleController.anchorX /= 2;
                ToggleController.anchorY /= 2;
            }
        }
        // Sequence 0 starts at id 2901 and sequence 1 at 2894; setToggled(true) selects index 1.
        final AnimationSequence[] sequences = { new AnimationSequence(2901, 7, 12, false), new AnimationSequence(2894, 7, 12, false) };
        (ToggleController.controller = new AnimationPlayer(sequences, true)).setPosition(ToggleController.anchorX, ToggleController.anchorY);
        ToggleController.controller.setSize(254, 72);
        ToggleController.controller.looping = false;
        ToggleController.toggled = false;
        ToggleController.active = false;
    }

    public static void draw(final int delta) {
        if (ToggleController.active) {
            final AnimationPlayer controller = ToggleController.controller;
            if (!controller.sequences[controller.sequenceIndex].looping) {
                // Duration of the current sequence; the comparison has no effect.
                final int duration = 1000 / controller.sequences[controller.sequenceIndex].frameRate * controller.sequences[controller.sequenceIndex].frameIds.length;
                if (controller.elapsed >= duration) {}
            }
        }
        // The player advances on every call, whether or not active is set.
        ToggleController.controller.advance(delta);
    }

    public static void draw(final Point2D point2D) {
        ToggleController.controller.drawAt(point2D);
    }

    public static void setToggled(final boolean toggled) {
        // Only a change switches the sequence, so repeated calls with the same value never restart
        // it.
        if (toggled != ToggleController.toggled) {
            ToggleController.toggled = toggled;
            if (toggled) {
                ToggleController.controller.setSequence(1);
            }
            else {
                ToggleController.controller.setSequence(0);
            }
        }
    }

    public static boolean hitTest(final Point2D point2D, final int offsetX, final int offsetY) {
        final AnimationPlayer controller = ToggleController.controller;
        final int x = point2D.x + offsetX;
        final int y = point2D.y + offsetY;
        // Comparisons are strict, so a point lying exactly on an edge is a miss.
        return controller.bounds.left < x && controller.bounds.right > x && controller.bounds.top < y && controller.bounds.bottom > y;
    }

    public static void release() {
        ToggleController.controller = null;
        // Unloads ids 2894 to 2900 and then 2901 to 2907, the seven ids starting at each
        // sequence's first id.
        for (int i = 0; i < 7; ++i) {
            Effects.unload(i + 2894);
        }
        for (int j = 0; j < 7; ++j) {
            Effects.unload(j + 2901);
        }
    }
}
