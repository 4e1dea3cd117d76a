/*
 * Runs the lot countdown display: a bar viewport plus two animated lights whose frame set (off,
 * warn or alarm) follows the seconds left until GameData.ranch.lot.timestamp. init builds the
 * sprites on every call, and its first call halves the sizes under pendingSync. update advances
 * the sprites, places the lights once the shop row has a width, and moves the lights between
 * states. drawCountdown paints the lights and the formatted time left. isHovered hit-tests the bar
 * unless the alarm is showing.
 */
package app.game.hud.panel;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.geom.Rect2;
import app.game.ranch.GameData;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;

public final class CountdownPanel {
    private static Viewport timerBar;

    private static AnimatedActor timerLight;

    private static AnimatedActor timerIcon;

    private static int offsetX;

    private static short[] timerFramesA;

    private static short[] timerFramesB;

    private static int stateOff;

    private static int stateWarn;

    private static int stateAlarm;

    private static int hitRadius;

    private static boolean initialized;

    static {
        // Each array holds one frame id per state, indexed by stateOff, stateWarn and stateAlarm
        // (0, 1, 2).
        CountdownPanel.timerFramesA = new short[] {
                (short) 16508,
                (short) 16510,
                (short) 16514
        };

        CountdownPanel.timerFramesB = new short[] {
                (short) 16509,
                (short) 16511,
                (short) 16515
        };

        CountdownPanel.stateOff = 0;

        CountdownPanel.stateWarn = 1;

        CountdownPanel.stateAlarm = 2;

        CountdownPanel.offsetX = 256;

        CountdownPanel.hitRadius = 25;

        CountdownPanel.initialized = false;
    }

    public static void init() {
        // The guard limits the pendingSync halving to one time, while the sprites below are
        // rebuilt on every call; e.g. offsetX 256 becomes 128 and hitRadius 25 becomes 12.
        if (!CountdownPanel.initialized) {
            CountdownPanel.initialized = true;

            if (ServiceConfig.pendingSync) {
                CountdownPanel.hitRadius /= 2;

                CountdownPanel.offsetX /= 2;
            }
        }
        CountdownPanel.timerBar = new Viewport(8751);

        CountdownPanel.timerBar.visible = true;

        CountdownPanel.timerLight = new AnimatedActor(CountdownPanel.timerFramesA);

        CountdownPanel.timerIcon = new AnimatedActor(CountdownPanel.timerFramesB);

        CountdownPanel.timerLight.visible = false;

        CountdownPanel.timerIcon.visible = false;
    }

    public static void update(int delta) {
        CountdownPanel.timerBar.commitSelection();

        CountdownPanel.timerLight.advance(delta);

        CountdownPanel.timerIcon.advance(delta);

        // Layout depends on ShopRegistry.getTotalWidth(), so the lights are placed and shown only once it
        // is positive.
        if (!CountdownPanel.timerLight.visible && ShopRegistry.getTotalWidth() > 0) {
            layoutBars();

            CountdownPanel.timerLight.visible = true;

            CountdownPanel.timerIcon.visible = true;
        }

        if (GameData.ready) {
            // Seconds left until the lot's timestamp; zero or a negative value means the countdown
            // has run out.
            int remaining = (int) (GameData.ranch.lot.timestamp - CurrencyTracker.getElapsedSeconds());

            // Off moves to warn while time remains. Warn at expiry refreshes GameData, then
            // returns to off if a further lot exists and goes to alarm otherwise. Off with no
            // further lot goes straight to alarm. Nothing in this method leaves the alarm state.
            if (CountdownPanel.timerLight.frameSetIndex == CountdownPanel.stateOff && remaining > 0) {
                CountdownPanel.timerLight.switchFrameSet(CountdownPanel.stateWarn);

                CountdownPanel.timerIcon.switchFrameSet(CountdownPanel.stateWarn);
            } else if (CountdownPanel.timerLight.frameSetIndex == CountdownPanel.stateWarn && remaining <= 0) {
                GameData.refresh();

                if (hasNextLevel()) {
                    CountdownPanel.timerLight.switchFrameSet(CountdownPanel.stateOff);

                    CountdownPanel.timerIcon.switchFrameSet(CountdownPanel.stateOff);
                } else {
                    CountdownPanel.timerLight.switchFrameSet(CountdownPanel.stateAlarm);

                    CountdownPanel.timerIcon.switchFrameSet(CountdownPanel.stateAlarm);
                }
            } else if (!hasNextLevel() && CountdownPanel.timerLight.frameSetIndex == CountdownPanel.stateOff) {
                CountdownPanel.timerLight.switchFrameSet(CountdownPanel.stateAlarm);

                CountdownPanel.timerIcon.switchFrameSet(CountdownPanel.stateAlarm);
            }
        }
    }

    public static void drawCountdown(Point point) {
        if (GameData.ready) {
            int remaining = (int) (GameData.ranch.lot.timestamp - CurrencyTracker.getElapsedSeconds());

            CountdownPanel.timerLight.drawRotated(point, 0);

            CountdownPanel.timerIcon.drawRotated(point, 0);

            // Text is drawn only while time remains; the lights are drawn either way.
            if (remaining > 0) {
                String text = CurrencyTracker.formatTime(remaining);

                Point pos = CountdownPanel.timerBar.getPosition();

                // Shifting by 213, half of the 426-wide text box, centres the text on the bar;
                // subtracting point then moves it into the drawing frame.
                pos.x -= 213;

                pos.y -= 52;

                SpriteCache.drawText(pos.x - point.x, pos.y - point.y, 426, 12, ("" + text), 2, 0, 99, true);
            }
        }
    }

    public static void reset() {
    }

    public static void layoutBars() {
        // The bar sits at the shop row's total width, at 63% of SECTION_B_H; the two lights sit
        // offsetX further right, at 25% and 75%.
        CountdownPanel.timerBar.setPosition(ShopRegistry.getTotalWidth(), (int) (EmitterLayer.SECTION_B_H * 0.63F));

        CountdownPanel.timerLight.setWorldPos(ShopRegistry.getTotalWidth() + CountdownPanel.offsetX, (int) (EmitterLayer.SECTION_B_H * 0.25F));

        CountdownPanel.timerIcon.setWorldPos(ShopRegistry.getTotalWidth() + CountdownPanel.offsetX, (int) (EmitterLayer.SECTION_B_H * 0.75F));
    }

    public static boolean isHovered(Point point) {
        // Hover is off during the alarm; otherwise a square of side 2*hitRadius around the point,
        // e.g. 50 by 50 for radius 25, is tested against the bar.
        if (CountdownPanel.timerLight.frameSetIndex != CountdownPanel.stateAlarm) {
            Rect2 rect = new Rect2(point.x - CountdownPanel.hitRadius, point.y - CountdownPanel.hitRadius, point.x + CountdownPanel.hitRadius, point.y + CountdownPanel.hitRadius);

            if (CountdownPanel.timerBar.intersects(rect)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasNextLevel() {
        // True while the current lot is not the template's last, e.g. with 5 lots lotId 3 gives
        // true and lotId 4 gives false.
        return GameData.ranch.lot.lotId < GameData.template.lots.length - 1;
    }
}
