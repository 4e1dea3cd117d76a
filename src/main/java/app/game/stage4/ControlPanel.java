/*
 * Drives a bottom control panel made of two sliding gauges, a dial that swings back and forth, and
 * three buttons, all held in static fields. init builds the interpolators and buttons, setMode
 * picks which gauge slides into view and starts the dial, update advances them each frame and aims
 * the needle, and draw paints from the resulting values. release drops every object, so update,
 * draw and the hit tests need init to have run since the last release.
 */
package app.game.stage4;

import app.core.state.EvtaNex;
import app.core.state.GameState;
import game.fog.FogGrid;
import b.a.a.d.p.polar.PolarPoint;
import app.graphics.Effects;
import app.graphics.TextRenderer;
import app.game.scene.path.GameFlow;
import app.viewport.Viewport;

public final class ControlPanel {
    /**
     * Vertical offset of the bar painted in draw: at 270 the bar sits 270 pixels lower than at 0.
     */
    private static app.interpolation.Interpolator leftGauge;

    /**
     * Vertical offset of the panel images and of the needle pivot; the needle is drawn only while
     * this is exactly 0.
     */
    private static app.interpolation.Interpolator rightGauge;

    /**
     * Dial position between 0 and 65536; it sets both the red fill width and the needle angle.
     */
    private static app.interpolation.Interpolator dialGauge;

    /**
     * Needle length in pixels, passed to gaugeRenderer multiplied by 65536.
     */
    private static int dialOffsetY;

    private static int gaugeTop;

    private static PolarPoint gaugeRenderer;

    private static int mode;

    private static Viewport leftButton;

    private static Viewport rightButton;

    private static Viewport centerButton;

    /**
     * release leaves this set, so the halving in init happens once per run of the program.
     */
    private static boolean initialized;

    static {
        ControlPanel.dialOffsetY = 240;
        ControlPanel.initialized = false;
    }

    public static int getGaugeValue() {
        return ControlPanel.dialGauge.value;
    }

    public static void init() {
        if (!ControlPanel.initialized) {
            ControlPanel.initialized = true;
            if (GameState.tutorialDone) {
                // 240 becomes 120; later calls to init skip this because initialized stays true.
                ControlPanel.dialOffsetY /= 2;
            }
        }

        ControlPanel.leftGauge = new app.interpolation.Interpolator(270, 10);
        ControlPanel.rightGauge = new app.interpolation.Interpolator(270, 10);
        ControlPanel.dialGauge = new app.interpolation.Interpolator(0, 30, 1);
        ControlPanel.gaugeRenderer = new PolarPoint();
        ControlPanel.gaugeTop = 472;
        ControlPanel.mode = 0;
        ControlPanel.leftButton = new Viewport(471);
        ControlPanel.rightButton = new Viewport(472);
        ControlPanel.centerButton = new Viewport(473);
        // The left and right buttons sit 51 pixels in from x 0 and x 960, the center one at 480,
        // and all three 57 above y 540, each offset by the FogGrid origin.
        ControlPanel.leftButton.setPosition(FogGrid.originX + 51, FogGrid.originY + 540 - 57);
        ControlPanel.rightButton.setPosition(FogGrid.originX + 960 - 51, FogGrid.originY + 540 - 57);
        ControlPanel.centerButton.setPosition(FogGrid.originX + 480, FogGrid.originY + 540 - 57);
    }

    /**
     * Mode 0 lowers both gauges; mode 1 raises the right gauge and mode 2 the left, and both
     * restart the dial from 0 toward 65536. Any other value only stores the mode, which leaves the
     * dial step in update switched off.
     */
    public static void setMode(int newMode) {
        ControlPanel.mode = newMode;
        switch (ControlPanel.mode) {
            case 0:
                ControlPanel.rightGauge.setTarget(270);
                ControlPanel.leftGauge.setTarget(270);
                break;
            case 1:
                ControlPanel.rightGauge.setTarget(0);
                ControlPanel.leftGauge.setTarget(270);
                ControlPanel.dialGauge.reset(0);
                ControlPanel.dialGauge.setTarget(65536);
                break;
            case 2:
                ControlPanel.rightGauge.setTarget(270);
                ControlPanel.leftGauge.setTarget(0);
                ControlPanel.dialGauge.reset(0);
                ControlPanel.dialGauge.setTarget(65536);
        }
    }

    public static boolean hitTestLeft(int x, int y) {
        return GameFlow.getState() == 3 ? ControlPanel.leftButton.containsPoint(x, y) : false;
    }

    public static void release() {
        ControlPanel.leftGauge = null;
        ControlPanel.rightGauge = null;
        ControlPanel.dialGauge = null;
        ControlPanel.gaugeRenderer = null;
        ControlPanel.leftButton = null;
        ControlPanel.rightButton = null;
        ControlPanel.centerButton = null;
    }

    public static boolean hitTestRight(int x, int y) {
        return GameFlow.getState() == 3 ? ControlPanel.rightButton.containsPoint(x, y) : false;
    }

    public static void update() {
        ControlPanel.leftGauge.advance();
        ControlPanel.rightGauge.advance();
        ControlPanel.leftButton.tick();
        ControlPanel.rightButton.tick();
        ControlPanel.centerButton.tick();
        // In modes 1 and 2 the dial runs back and forth: at 65536 its target flips to 0, and at 0
        // it flips back to 65536. In other modes the dial keeps its last value, which
        // getGaugeValue still returns.
        switch (ControlPanel.mode) {
            case 1:
            case 2:
                ControlPanel.dialGauge.advance();
                if (ControlPanel.dialGauge.value >= 65536) {
                    ControlPanel.dialGauge.setTarget(0);
                }

                if (ControlPanel.dialGauge.value <= 0) {
                    ControlPanel.dialGauge.setTarget(65536);
                }

                // The needle pivots at x 480 and y 604 plus the right gauge offset, so it moves
                // with the panel; its angle starts at 225 and adds 90 times the dial value passed
                // through roundFixed.
                int pivotY = 604 + ControlPanel.rightGauge.value;
                int angle = 225 + EvtaNex.roundFixed(90 * ControlPanel.dialGauge.value);
                // Pixel values go to gaugeRenderer multiplied by 65536, and draw passes its tip
                // back through roundFixed.
                ControlPanel.gaugeRenderer.setOrigin(480 * 65536, pivotY * 65536);
                ControlPanel.gaugeRenderer.setLength(ControlPanel.dialOffsetY * 65536);
                ControlPanel.gaugeRenderer.setAngle(angle);
        }
    }

    public static boolean hitTestCenter(int x, int y) {
        // The condition reduces to state 3: only then is the button hit-tested, and in every other
        // state the method returns true.
        return (GameFlow.getState() == 3 || GameFlow.getState() == 4 || GameFlow.getState() == 5)
                && GameFlow.getState() != 4 && GameFlow.getState() != 5 ? ControlPanel.centerButton.containsPoint(x, y) : true;
    }

    public static void draw() {
        FogGrid.idle();
        // With gaugeTop at 472, the bar center is at 758 while leftGauge is 270 and at 488 once it
        // reaches 0; both rectangles extend 40 pixels above and below it.
        int barY = ControlPanel.gaugeTop + ControlPanel.leftGauge.value + 16;
        TextRenderer.setColor(0);
        TextRenderer.fillRect(235, barY - 40, 505, 80);
        TextRenderer.setColor(16711680);
        // The fill width scales the dial to the 505-pixel bar: a value of 32768 gives 32768 * 505
        // / 65536 = 252 pixels. At 65536 the product still fits in an int.
        TextRenderer.fillRect(235, barY - 40, ControlPanel.dialGauge.value * 505 / 65536, 80);
        Effects.drawImage(1353, 487, barY);
        int panelY = ControlPanel.gaugeTop + ControlPanel.rightGauge.value;
        Effects.drawImage(1355, 480, panelY);
        Effects.drawImage(1356, 480, panelY);
        // The needle is drawn at the tip of gaugeRenderer, with its coordinates rounded back, and
        // only once the right panel is fully raised.
        if (ControlPanel.rightGauge.value == 0) {
            app.geom2.Vector2i tip = ControlPanel.gaugeRenderer.getTarget();
            Effects.drawRotated(1361, EvtaNex.roundFixed(tip.x), EvtaNex.roundFixed(tip.y), false, ControlPanel.gaugeRenderer.angle);
        }

        // The buttons are drawn in the same state in which hitTestLeft and hitTestRight accept
        // touches.
        if (GameFlow.getState() == 3) {
            ControlPanel.leftButton.drawCurrent();
            ControlPanel.rightButton.drawCurrent();
            ControlPanel.centerButton.drawCurrent();
        }
    }
}
