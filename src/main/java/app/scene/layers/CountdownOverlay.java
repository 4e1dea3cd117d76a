/*
 * Shows a pair of countdown bar sprites and the remaining time for the running game. Each bar
 * moves between three frames: waiting, counting and finished. init must run before update,
 * drawTimer or isHovered, because those methods use frame and both bars. update lays the bars out
 * once FontData.size() turns positive, then switches frames from the gap between progress.endTime
 * and elapsed seconds. drawTimer draws the bars and the formatted time, and isHovered hit-tests
 * the frame with a square around the pointer.
 */
package app.scene.layers;

import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import game.fog.FogGrid;
import app.geom2.Vector2i;
import app.media.Sprite;
import app.viewport.Viewport;
import app.zoo.lot.Game;

public final class CountdownOverlay {
    private static Sprite leftBar;
    private static Viewport frame;
    private static Sprite rightBar;
    /**
     * Both arrays hold three frames each, indexed by gameObject (0, waiting), gameTask (1,
     * counting) and gameFinish (2, finished), which the static block sets.
     */
    private static short[] spriteIdsA = new short[]{15630, 15632, 15636};
    private static short[] spriteIdsB = new short[]{15631, 15633, 15637};

    private static int gameObject;
    private static int gameTask;
    private static int gameFinish;
    private static int afterpaySize = 256;
    private static int saveGPA = 25;
    private static boolean initialized = false;

    public static void init() {
        // The initialized guard keeps later init calls from halving again, so with tutorialDone
        // saveGPA goes 25 to 12 and afterpaySize 256 to 128 exactly once.
        if (!initialized) {
            initialized = true;
            if(ServerConfig.tutorialDone) {
                saveGPA /= 2;
                afterpaySize /= 2;
            }
        }
        frame = new Viewport(6232);
        frame.active = true;
        leftBar = new Sprite(spriteIdsA);
        rightBar = new Sprite(spriteIdsB);
        leftBar.visible = false;
        rightBar.visible = false;
    }

    public static void update(int delta) {
        frame.advance();
        leftBar.advance(delta);
        rightBar.advance(delta);
        // The bars stay hidden until FontData.size() is positive, so layout runs once, on the
        // first such update.
        if (!leftBar.visible && FontData.size() > 0) {
            layout();
            leftBar.visible = true;
            rightBar.visible = true;
        }

        if (Game.running) {
            int remaining = (int)(Game.gameData.progress.endTime - CurrencyLedger.getElapsedSeconds());
            // From waiting, any positive remaining time starts counting. From counting, a
            // remaining time of zero or less calls Game.onTimeout and leaves the counting frame in
            // the same step, so the timeout fires once per countdown.
            if (leftBar.currentIndex == gameObject && remaining > 0) {
                leftBar.setFrame(gameTask);
                rightBar.setFrame(gameTask);
            } else if (leftBar.currentIndex == gameTask && remaining <= 0) {
                Game.onTimeout();
                if (hasMoreLevels()) {
                    leftBar.setFrame(gameObject);
                    rightBar.setFrame(gameObject);
                } else {
                    leftBar.setFrame(gameFinish);
                    rightBar.setFrame(gameFinish);
                }
            } else {
                // This also catches a bar still waiting after the last stage, for example when the
                // stage count changed between updates.
                if (!hasMoreLevels() && leftBar.currentIndex == gameObject) {
                    leftBar.setFrame(gameFinish);
                    rightBar.setFrame(gameFinish);
                }
            }
        }

    }

    public static void drawTimer(Vector2i pos) {
        if (Game.running) {
            int remaining = (int)(Game.gameData.progress.endTime - CurrencyLedger.getElapsedSeconds());
            leftBar.drawLayers(pos, 0);
            rightBar.drawLayers(pos, 0);
            if (remaining > 0) {
                String text = CurrencyLedger.formatDuration(remaining);
                Vector2i framePos = frame.getPosition();
                // The text box is 852 wide, so moving left by 426 centres it horizontally on the
                // frame.
                framePos.x -= 426;
                framePos.y -= 103;
                FogGrid.drawText(framePos.x - pos.x, framePos.y - pos.y, 852, 25, "" + text, 2, 0, 99, true);
            }
        }
    }

    private static boolean hasMoreLevels() {
        // The stage is compared with the last stage index. For example, with 3 stages, stage 1
        // gives true and stage 2 gives false.
        return Game.gameData.progress.stage < Game.currentLevel.stages.length - 1;
    }

    public static boolean isHovered(Vector2i pos) {
        if (leftBar.currentIndex != gameFinish) {
            // The test square has side 2 × saveGPA: 50 px by default, or 24 after halving. A
            // finished bar is never hovered.
            Rect2 hit = new Rect2(pos.x - saveGPA, pos.y - saveGPA, pos.x + saveGPA, pos.y + saveGPA);
            if (frame.intersects(hit)) {
                return true;
            }
        }

        return false;
    }

    public static void dispose() {
    }

    public static void layout() {
        // The bars sit afterpaySize right of the frame, at 25% and 75% of the height, and the
        // frame sits at 63%.
        frame.setPosition(FontData.size(), (int)(PendingRequest.height * 0.63F));
        leftBar.setPosition(FontData.size() + afterpaySize, (int)(PendingRequest.height * 0.25F));
        rightBar.setPosition(FontData.size() + afterpaySize, (int)(PendingRequest.height * 0.75F));
    }

    static {
        gameObject = 0;
        gameTask = 1;
        gameFinish = 2;
    }
}
