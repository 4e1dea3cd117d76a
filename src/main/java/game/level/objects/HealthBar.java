/*
 * Eases a vertical red bar toward a target value. During the running state StageController passes
 * its budget to setValue each step, update advances the easer once per step, and draw fills the
 * bar from barY upward. currentValue returns the target, not the eased value. init must run before
 * any other call, and release drops the easer until init runs again.
 */
package game.level.objects;

import app.ease.Interpolator;
import app.economy.EvtaNex;
import app.economy.ServiceConfig;
import app.font.Screen;
import app.render.tiles.TileCache;

/** Vertical health bar. */
public final class HealthBar {

    /** Bar geometry, halved once when ServiceConfig.paused is set. */
    private static int barX = 534;
    private static int barY = 490;
    private static int barWidth = 56;
    private static int barMaxHeight = 316;
    private static Interpolator healthTimer;
    /** Set once the one-time layout scaling has run. */
    private static boolean initialized = false;

    public static int currentValue() {
        return healthTimer.target;
    }

    public static void init() {
        // The halving edits the static fields in place, so the flag keeps later rounds from
        // halving again (534 would drop to 133 instead of 267), while the easer is rebuilt on
        // every call.
        if (!initialized) {
            initialized = true;
            if(ServiceConfig.paused) {
                barX /= 2;
                barY /= 2;
                barWidth /= 2;
                barMaxHeight /= 2;
            }
        }
        healthTimer = new Interpolator(0, 30);
    }

    public static void setValue(int budget) {
        healthTimer.setTarget(budget);
    }

    public static void release() {
        healthTimer = null;
    }

    public static void update() {
        healthTimer.advance();
    }

    public static void draw() {
        Screen.resetScreen(-1);
        Screen.setColorRgb(0x00ff0000);
        // Scales the eased value to pixels as 16.16 fixed point: a value of 32768 with the full
        // 316 height gives 316*32768 >> 16 = 158.
        int vy = EvtaNex.roundShift16(barMaxHeight * healthTimer.value);
        TileCache.drawOverlay(barX, barY-vy, barWidth, vy);
        TileCache.drawAt(1786, 640, 384);
    }
}
