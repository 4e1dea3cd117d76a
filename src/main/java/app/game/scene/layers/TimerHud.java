/*
 * Shows a stage countdown panel with two animated sprites that move through three frame-set states
 * as the lot's finish time passes. init builds the panel and hidden sprites. update lays them out
 * once ZooLayout is ready and advances the state machine. draw renders the sprites and the
 * remaining time. isHit tests taps near the panel unless the final state has been reached.
 */
package app.game.scene.layers;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.geom.Rect2;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;
import app.zoo.building.Config;

public final class TimerHud {
    private static AnimatedActor arrowSprite;
    private static Viewport panel;
    private static AnimatedActor textSprite;
    private static short[] frameIds = new short[]{15630, 15632, 15636};
    private static short[] frameIdsAlt = new short[]{15631, 15633, 15637};
    private static int stateA = 0;
    private static int stateB = 1;
    private static int stateC = 2;
    private static int panelWidth = 256;
    private static int margin = 25;
    private static boolean initialized = false;

    /**
     * Only the first call halves margin and panelWidth when a sync is pending. Each call hides
     * both sprites again, so layout runs again after every init.
     */
    public static void init() {
        if(!initialized) {
            initialized = true;
            if(ServiceConfig.pendingSync) {
                margin /= 2;
                panelWidth /= 2;
            }
        }

        panel = new Viewport(6232);
        panel.visible = true;
        arrowSprite = new AnimatedActor(frameIds);
        textSprite = new AnimatedActor(frameIdsAlt);
        arrowSprite.visible = false;
        textSprite.visible = false;
    }

    public static void update(int delta) {
        panel.commitSelection();
        arrowSprite.advance(delta);
        textSprite.advance(delta);
        // Layout waits until ZooLayout.getFirstX() is positive. Visibility then marks it as done, so
        // layout runs once per init.
        if(!arrowSprite.visible && ZooLayout.getFirstX() > 0) {
            layout();
            arrowSprite.visible = true;
            textSprite.visible = true;
        }

        if(Config.isLoaded) {
            // Remaining seconds until the lot's finish time; zero or negative means the time is
            // up.
            int remaining = (int)(Config.zoo.lot.finishTime - CurrencyTracker.getElapsedSeconds());
            // A goes to B while time remains. B goes to A or C on expiry, after
            // Config.refreshView(); since B is left at once, onTimeout fires once per expiry. A goes
            // to C when no stages remain.
            if(arrowSprite.frameSetIndex == stateA && remaining > 0) {
                arrowSprite.switchFrameSet(stateB);
                textSprite.switchFrameSet(stateB);
            } else if(arrowSprite.frameSetIndex == stateB && remaining <= 0) {
                Config.refreshView();
                if(hasMoreWaves()) {
                    arrowSprite.switchFrameSet(stateA);
                    textSprite.switchFrameSet(stateA);
                } else {
                    arrowSprite.switchFrameSet(stateC);
                    textSprite.switchFrameSet(stateC);
                }
            } else if(!hasMoreWaves() && arrowSprite.frameSetIndex == stateA) {
                arrowSprite.switchFrameSet(stateC);
                textSprite.switchFrameSet(stateC);
            }
        }

    }

    public static void draw(Point origin) {
        if(Config.isLoaded) {
            int remaining = (int)(Config.zoo.lot.finishTime - CurrencyTracker.getElapsedSeconds());
            arrowSprite.drawRotated(origin, 0);
            textSprite.drawRotated(origin, 0);
            // The countdown text is drawn only while time remains.
            if(remaining > 0) {
                String time = CurrencyTracker.formatTime(remaining);
                Point position = panel.getPosition();
                // The text box is 426 pixels wide, so moving left by 213 centres it on the panel.
                // It sits 52 pixels above the panel and is placed relative to the origin.
                position.x -= 213;
                position.y -= 52;
                SpriteCache.drawText(position.x - origin.x, position.y - origin.y, 426, 12,
                        "" + time, 2, 0, 99, true);
            }
        }

    }

    /**
     * True while the lot is not the last one in the template. For example, with 5 lots, lotId 3
     * gives true and lotId 4 gives false.
     */
    private static boolean hasMoreWaves() {
        return Config.zoo.lot.lotId < Config.zooTemplate.lots.length - 1;
    }

    public static boolean isHit(Point point) {
        // Once in state C the panel ignores taps.
        if(arrowSprite.frameSetIndex != stateC) {
            // The test area is a square around the point, 50 pixels wide with a margin of 25, or
            // 24 pixels wide when the margin has been halved to 12.
            Rect2 area = new Rect2(point.x - margin, point.y - margin, point.x + margin, point.y +
                    margin);
            if(panel.intersects(area)) {
                return true;
            }
        }

        return false;
    }

    public static void release() {
    }

    public static void layout() {
        // Vertical positions are fractions of the minimap row count. For example, 100 rows put the
        // panel at y 63, the arrow at y 25 and the text at y 75. Both sprites sit panelWidth to
        // the right of the first x.
        panel.setPosition(ZooLayout.getFirstX(), (int)(MinimapPanel.rowCount * 0.63F));
        arrowSprite.setWorldPos(ZooLayout.getFirstX() + panelWidth, (int)(MinimapPanel.rowCount * 0.25F));
        textSprite.setWorldPos(ZooLayout.getFirstX() + panelWidth, (int)(MinimapPanel.rowCount * 0.75F));
    }
}
