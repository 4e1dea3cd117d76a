/*
 * Draws the round's progress bar, which grows up from baseY in step with the eased counter value;
 * StageFlow sets its target each play step and reads the target back through getCount.
 */
package app.game.stage.scene;

import app.anim.curve.EasedValue;
import app.currency.tracking.EvtaNex;
import app.currency.tracking.ServiceConfig;
import app.render.ScreenRenderer;
import app.render.cache.SpriteCache;

public final class TimerHud {
    private static EasedValue counter;
    private static int originX = 534;
    private static int baseY = 490;
    private static int barWidth = 56;
    private static int barHeight = 316;
    private static boolean initialized = false;

    /**
     * Returns the target, not the eased value, so the win check does not wait for the bar's
     * animation.
     */
    public static int getCount() {
        return counter.target;
    }

    /**
     * The geometry is halved only on the first call, since these static fields persist across
     * rounds.
     */
    public static void initialize() {
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                originX /= 2;
                baseY /= 2;
                barWidth /= 2;
                barHeight /= 2;
            }
        }

        counter = new EasedValue(0, 30);
    }

    public static void addCount(int amount) {
        counter.setTarget(amount);
    }

    public static void clear() {
        counter = null;
    }

    public static void tick() {
        counter.step();
    }

    public static void draw() {
        ScreenRenderer.resetTarget(-1);
        ScreenRenderer.setColorRgb(16711680);
        int height = EvtaNex.roundToInt(barHeight * counter.value);
        // The bar's bottom stays at baseY and its top moves up as the height grows.
        SpriteCache.drawRegion(originX, baseY - height, barWidth, height);
        SpriteCache.drawSprite(1786, 320, 192);
    }
}
