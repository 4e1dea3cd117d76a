/*
 * Builds and animates the dashboard's gauges, lamps and two side bars in static state. init fixes
 * the bars' rest and alert heights once, then on each call rebuilds the sprites and viewports,
 * placed from FogGrid's origin. update advances them all, moves both bars vertically to alertBar's
 * value, sets their frames from ScriptPlayer registers 0 and 1, and caches the B and C values as
 * strings. dispose drops the bar sprites, so init must run again before update.
 */
package app.game.ui.cockpit;

import app.core.state.HudLabels;
import app.core.state.ServerConfig;
import app.graphics.Effects;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.script2.ScriptPlayer;
import app.viewport.Viewport;
import game.fog.FogGrid;

public final class Dashboard {
    private static Sprite leftBar;
    private static Sprite rightBar;
    private static Interpolator alertBar;
    private static Sprite speedometer;
    private static Viewport fuelGauge;
    private static Viewport turboGauge;
    private static Viewport tempGauge;
    private static Viewport oilGauge;
    private static Viewport leftLamp;
    private static Viewport rightLamp;
    private static Interpolator timerBar;
    private static Viewport speedGauge;

    private static int rpm;
    private static boolean alerted;
    private static int cachedTotal = -1;
    private static int lastB = -1;
    private static int lastC = -1;
    private static String bLabel = "";
    private static String cLabel = "";
    private static String headerText = "";
    private static String footerText = "";
    private static int normalY;
    private static int alertY;
    private static int[] gaugeSizes = new int[] { 64, 24, 148, 22 };
    private static boolean initialized = false;

    private static int labelX;
    private static int labelY;
    private static int secondLabelX;
    private static int secondLabelY;

    private static int selectedGauge;
    private static int selectedIndex;
    private static int lastSelected = -1;
    private static int[] limits = new int[] { 300, 500 };

    private static int[] thresholds = new int[] { 0, 1, 5, 10, 15, 20, 25, 30, 40, 50 };

    private static short[] upFrames = new short[] {
        (short) 14602, (short) 14602, (short) 14602, (short) 14602, (short) 14602,
        (short) 14602, (short) 14602, (short) 14602, (short) 14602, (short) 14603
    };
    private static short[] downFrames = new short[] {
        (short) 14600, (short) 14600, (short) 14600, (short) 14600, (short) 14600,
        (short) 14600, (short) 14600, (short) 14600, (short) 14600, (short) 14601
    };

    public static void init() {
        rpm = 0;

        if (!initialized) {
            initialized = true;
            // Computed only on the first init; with originY 0 the bars rest at y 1011 and slide to
            // 768 on alert.
            normalY = 1011 - FogGrid.originY;

            alertY = 768 - FogGrid.originY;

            // Halved once only, so 64, 24, 148, 22 become 32, 12, 74, 11 however often init runs.
            for (int i = 0; i < gaugeSizes.length; i++) {
                gaugeSizes[i] /= 2;
            }
        }

        FogGrid.markRange(4599, 45);

        leftBar = new Sprite(upFrames);
        rightBar = new Sprite(downFrames);
        alertBar = new Interpolator(normalY, 10);

        // alerted survives init: on a first run this changes nothing, but if a previous run left
        // it true, the bar is retargeted to normalY and the flag cleared.
        setAlert(false);

        fuelGauge = new Viewport(4628);
        tempGauge = new Viewport(4603);
        oilGauge = new Viewport(4602);
        speedGauge = new Viewport(4729);
        turboGauge = new Viewport(4629);
        leftLamp = new Viewport(4635);
        rightLamp = new Viewport(4636);

        speedometer = new Sprite((short) 14539);
        speedometer.setTransform(4683);
        speedometer.setPosition(HudLabels.labelX - HudLabels.labelSize, HudLabels.labelY);

        int x = FogGrid.originX;
        int y = FogGrid.originY + 0;

        fuelGauge.setPosition(x, y);
        tempGauge.setPosition(x + 43, y + 62);
        oilGauge.setPosition(x + 43, y + 62 + 54 + 2);
        turboGauge.setPosition(x + 172, y + 144);
        // The turbo gauge is active only while ServerConfig.vibrationOn is false.
        turboGauge.active = !ServerConfig.vibrationOn;
        leftLamp.setPosition(FogGrid.originX, FogGrid.originY);
        rightLamp.setPosition(FogGrid.originX, FogGrid.originY);

        int speedX = FogGrid.originX + 960;
        int speedY = FogGrid.originY + 110;

        // x now matches tempGauge's column: the first label sits 24 right of and 13 above
        // tempGauge, the second 56 lower, level with oilGauge.
        x += 43;
        labelX = x + 24;
        labelY = y + 62 - 13;
        secondLabelX = labelX;
        secondLabelY = labelY + 54 + 2;

        // Placed from its own size: a 100 by 40 gauge with origin 0 lands at 885, 142.
        speedGauge.setPosition(
            speedX - (int) (speedGauge.getSize().x * 0.75f),
            speedY + (int) (speedGauge.getSize().y * 0.80f)
        );

        timerBar = new Interpolator(0, 15);

        selectedGauge = -1;
        selectedIndex = 0;
    }

    public static void update(int delta) {
        fuelGauge.advance();
        oilGauge.advance();
        tempGauge.advance();
        turboGauge.advance();
        speedometer.advance(delta);
        rightBar.advance(delta);
        leftBar.advance(delta);
        leftLamp.advance();
        rightLamp.advance();

        alertBar.advance();
        timerBar.advance();

        // Both bars follow alertBar's current value; the right one is mirrored from the right edge
        // at 1280 minus originX.
        rightBar.setPosition(1280 - FogGrid.originX, alertBar.value);
        leftBar.setPosition(FogGrid.originX, alertBar.value);
        leftBar.setFrame(ScriptPlayer.registers[0]);
        rightBar.setFrame(ScriptPlayer.registers[1]);

        // lastB and lastC start at -1, so the first update builds each label unless the value is
        // -1; after that a string is rebuilt only when its value changes.
        if (lastB != ServerConfig.gameData.B) {
            bLabel = (new StringBuilder()).append(ServerConfig.gameData.B).toString();
        }

        if (lastC != ServerConfig.gameData.C) {
            cLabel = (new StringBuilder()).append(ServerConfig.gameData.C).toString();
        }

        lastB = ServerConfig.gameData.B;
        lastC = ServerConfig.gameData.C;
        lastSelected = selectedIndex;
    }

    public static void setAlert(boolean alert) {
        // Retargets only on a state change, so repeated calls leave a running slide alone.
        if (alerted != alert) {
            if (alert) {
                alertBar.setTarget(alertY);
            } else {
                alertBar.setTarget(normalY);
            }
        }

        alerted = alert;
    }

    public static void dispose() {
        // Passes Effects the same range, 4599 and 45, that init passed to FogGrid.markRange.
        Effects.markRange(4599, 45);

        leftBar = null;
        rightBar = null;
    }

    public static void setRpm(int r) {
        rpm = r;
    }
}
