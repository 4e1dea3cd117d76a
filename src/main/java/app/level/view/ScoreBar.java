/*
 * Shows difficulty as a red bar through one interpolator. add sets its target, tick advances it,
 * getValue reports the target, and draw sizes the fill from the current value. The layout numbers
 * are halved in place on the first init when tutorialDone is set.
 */
package app.level.view;

import app.interpolation.Interpolator;
import app.core.state.EvtaNex;
import app.core.state.ServerConfig;
import game.fog.FogGrid;
import app.graphics.TextRenderer;

public final class ScoreBar {
    private static int counter = 534;
    private static int scwidth = 490;
    private static int scheight = 56;
    private static int width = 316;
    private static boolean initialized = false;
    private static Interpolator scalevar;

    public static int getValue() {
        return scalevar.target;
    }

    public static void init() {
        if (!initialized) {
            initialized = true;
            // Halved once, e.g. width 316 becomes 158 and counter 534 becomes 267.
            if (ServerConfig.tutorialDone) {
                counter /= 2;
                scwidth /= 2;
                scheight /= 2;
                width /= 2;
            }
        }
        scalevar = new Interpolator(0, 30);
    }

    public static void add(int value) {
        scalevar.setTarget(value);
    }

    public static void release() {
        scalevar = null;
    }

    public static void tick() {
        scalevar.advance();
    }

    public static void draw() {
        TextRenderer.resetViewport(-1);
        TextRenderer.setColor(0xFF0000);
        // The fill follows the eased value, so the bar lags behind the target that success is
        // checked against.
        int fillWidth = EvtaNex.roundFixed(width * scalevar.value);
        FogGrid.drawOverlay(counter, scwidth - fillWidth, scheight, fillWidth);
        FogGrid.drawAt(1786, 640, 384);
    }
}
