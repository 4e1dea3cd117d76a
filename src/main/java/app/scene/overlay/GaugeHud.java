/*
 * Moves a top and a bottom gauge through idle, warning and alarm states from the time left in the
 * current level, draws a countdown label, and hit-tests a framed region. The top gauge's frame
 * decides every state change and the bottom gauge copies it. The sprites are laid out the first
 * time a base x is known, and init must run before the other methods.
 */
package app.scene.overlay;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import app.viewport2.Camera;
import app.zoo.attraction.GameWorld;

public final class GaugeHud {

    private static SpritePlayer topGauge;
    private static boolean initialized = false;
    private static short[] topIds = new short[]{
        (short) 15630, (short) 15632, (short) 15636
    };
    private static int stateIdle = 0;
    private static int stateWarn = 1;
    private static int stateAlarm = 2;
    private static int gaugeOffset = 256;
    private static SpritePlayer bottomGauge;
    private static Camera gaugeFrame;
    private static int margin = 25;
    private static short[] bottomIds = new short[]{
        (short) 15631, (short) 15633, (short) 15637
    };

    public static void init() {
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.paused) {
                margin /= 2;
                gaugeOffset /= 2;
            }
        }
        gaugeFrame = new Camera(6232);
        gaugeFrame.enabled = true;
        topGauge = new SpritePlayer(topIds);
        bottomGauge = new SpritePlayer(bottomIds);
        topGauge.visible = false;
        bottomGauge.visible = false;
    }

    public static void update(int deltaTime) {
        gaugeFrame.finishTransition();
        topGauge.advance(deltaTime);
        bottomGauge.advance(deltaTime);

        // This runs once: after layout both gauges stay visible, so the check is false on every
        // later update.
        if (!topGauge.visible && FontData.getBaseX() > 0) {
            layoutBars();
            topGauge.visible = true;
            bottomGauge.visible = true;
        }
        if (GameWorld.running) {
            int remaining = (int) (GameWorld.zoo.zooState.endTime - CurrencyTracker.playTimeSeconds());
            // Idle with time left moves to warning. Warning with the time gone completes the level
            // and returns to idle if another level follows, otherwise it goes to alarm. Idle on
            // the last level goes straight to alarm.
            if (topGauge.currentFrame == stateIdle && remaining > 0) {
                topGauge.setFrame(stateWarn);
                bottomGauge.setFrame(stateWarn);
            } else if (topGauge.currentFrame == stateWarn && remaining <= 0) {
                GameWorld.completeLevel();
                if (hasNextLevel()) {
                    topGauge.setFrame(stateIdle);
                    bottomGauge.setFrame(stateIdle);
                } else {
                    topGauge.setFrame(stateAlarm);
                    bottomGauge.setFrame(stateAlarm);
                }
            } else if (!hasNextLevel() && topGauge.currentFrame == stateIdle) {
                topGauge.setFrame(stateAlarm);
                bottomGauge.setFrame(stateAlarm);
            }
        }
    }

    public static void draw(Point2D point) {
        if (GameWorld.running) {
            int elapsed = (int) (GameWorld.zoo.zooState.endTime - CurrencyTracker.playTimeSeconds());
            topGauge.draw(point, 0);
            bottomGauge.draw(point, 0);
            if (elapsed > 0) {
                String label = CurrencyTracker.formatDuration(elapsed);
                Point2D pos = gaugeFrame.getFocus();
                pos.x -= 426;
                pos.y -= 103;
                // The label sits 426 to the left of and 103 above the frame focus, is placed
                // relative to the drawing point, and is shown only while seconds remain.
                TileCache.drawSprite(pos.x - point.x, pos.y - point.y, 852, 25, label + "", 2, 0, 99, true);
            }
        }
    }

    private static boolean hasNextLevel() {
        // With five step counts, level indexes 0 to 3 have a next level and index 4 does not.
        return GameWorld.zoo.zooState.levelIndex < GameWorld.levelData.stepCounts.length - 1;
    }

    public static boolean containsPoint(Point2D point) {
        // Outside the alarm state, a square of side 2 * margin centred on the point is tested
        // against the frame: 50 by 50 by default, or 24 by 24 when paused halves margin to 12.
        if (topGauge.currentFrame != stateAlarm) {
            Rect2 rect = new Rect2(
                    point.x - margin,
                    point.y - margin,
                    point.x + margin,
                    point.y + margin
            );
            if (gaugeFrame.intersects(rect)) {
                return true;
            }
        }
        return false;
    }

    public static void clearState() {
    }

    public static void layoutBars() {
        // With a screen height of 768, the frame focus lands at y 483 and the gauges at y 192 and
        // 576, both gaugeOffset to the right of the base x.
        gaugeFrame.setFocusPosition(FontData.getBaseX(), (int) (PendingRequest.screenHeight * 0.63F));
        topGauge.setPosition(FontData.getBaseX() + gaugeOffset, (int) (PendingRequest.screenHeight * 0.25F));
        bottomGauge.setPosition(FontData.getBaseX() + gaugeOffset, (int) (PendingRequest.screenHeight * 0.75F));
    }
}
