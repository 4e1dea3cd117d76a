/*
 * Runs a stage's heads-up display by composing the other stage4 classes. init scales the view
 * sizes once, starts each part in a fixed order and sets up two Camera objects: messagePanel
 * follows the touch point and sidePanels follows the chosen view size. Each frame, update advances
 * the cameras and every part, and draw reads both camera results into cameraPos and screenSize,
 * which then offset the world drawing and every HUD layer. release tears the parts down and nulls
 * the shared vectors, so nothing here may run again until init does.
 */
package app.game.stage4;

import app.core.state.GameState;
import app.core.state.HudLabels;
import game.fog.FogGrid;
import app.graphics.TextRenderer;
import app.game.scene.path.MoveController;
import app.minigame2.BackdropPainter;
import app.camera2.Camera;

public final class HudRenderer {
    private static int pendingView;

    /**
     * Width and height for each view index, chosen by setView. The array is public and is halved
     * in place, so other readers see the scaled values.
     */
    public static int viewSizes[][];

    /**
     * Scrolls toward touchPos; draw copies its result into cameraPos.
     */
    private static Camera messagePanel;

    /**
     * Scrolls toward viewSize; draw copies its result into screenSize.
     */
    private static Camera sidePanels;

    private static app.geom2.Vector2i touchPos;

    private static app.geom2.Vector2i cameraPos;

    private static app.geom2.Vector2i screenSize;

    private static app.geom2.Vector2i viewSize;

    private static int currentView;

    private static boolean initialized;

    private static boolean paused;

    static {
        HudRenderer.pendingView = 0;
        HudRenderer.viewSizes = new int[][]{{1664, 384}, {1664, 384}, {1664, 1152}, {981, 384}};
        HudRenderer.initialized = false;
    }

    public static int mapTouch(int x, int y) {
        return StageSet.indexAt(HudRenderer.screenSize, x, y);
    }

    public static void init() {
        if (!HudRenderer.initialized) {
            HudRenderer.initialized = true;
            if (GameState.tutorialDone) {
                // The halving is guarded by initialized, which release leaves set, so 1664 by 1152
                // becomes 832 by 576 only once.
                for (int index = 0; index < HudRenderer.viewSizes.length; ++index) {
                    HudRenderer.viewSizes[index][0] /= 2;
                    HudRenderer.viewSizes[index][1] /= 2;
                }
            }
        }

        // GlyphFrame.setup and ToneSource.start run here, before initMessagePanel and
        // sidePanels.init read GlyphFrame.areaWidth and areaHeight and ToneSource.frequency and
        // level.
        ParticleField.init();
        StageSet.initialize();
        ControlPanel.init();
        ScoreBoard.applyScale();
        GlyphFrame.setup(0);
        ToneSource.start();
        OverlayState.position = new app.geom2.Vector2i();
        OverlayState.rotation = 0;
        OverlayState.opacity = new app.interpolation.Interpolator(0, 10);
        SpriteRow.initSprites();
        HudPanel.initialize();
        HudRenderer.cameraPos = new app.geom2.Vector2i();
        HudRenderer.messagePanel = new Camera();
        HudRenderer.touchPos = new app.geom2.Vector2i(0, 0);
        HudRenderer.screenSize = new app.geom2.Vector2i();
        HudRenderer.sidePanels = new Camera();
        HudRenderer.viewSize = new app.geom2.Vector2i(0, 0);
        HudRenderer.paused = false;
        HudRenderer.initMessagePanel();
        HudRenderer.sidePanels.init(12, 32, ToneSource.frequency, ToneSource.level, HudRenderer.viewSize, 0, false);
        // Must come last, after sidePanels and viewSize have been created above.
        HudRenderer.setView(0);
    }

    public static void update(int delta) {
        HudRenderer.messagePanel.updateScroll(HudRenderer.touchPos, false);
        HudRenderer.messagePanel.update();
        HudRenderer.sidePanels.updateScroll(HudRenderer.viewSize, false);
        HudRenderer.sidePanels.update();
        // ParticleField gets half the screen size with 768 added to y; it subtracts 768 again, so
        // its anchor ends up at half the screen size.
        ParticleField.update(HudRenderer.screenSize.x / 2, HudRenderer.screenSize.y / 2 + 768);
        GlyphFrame.update();
        ToneSource.reset();
        ControlPanel.update();
        StageSet.update(delta);
        ScoreBoard.onStop();
        OverlayState.opacity.advance();
        SpriteRow.tickSprites(delta);
        HudPanel.update(delta);
    }

    public static void setTouchPosition(int x, int y) {
        HudRenderer.touchPos.setXY(x, y);
    }

    /**
     * True while either axis of sidePanels is still moving toward the current view size.
     */
    public static boolean isBusy() {
        boolean xMoving = HudRenderer.sidePanels.xAxis.isMoving();
        boolean yMoving = HudRenderer.sidePanels.yAxis.isMoving();
        return xMoving || yMoving;
    }

    public static boolean hitTestView(int x, int y) {
        return HudPanel.hitTest(HudRenderer.screenSize, x, y);
    }

    public static void initMessagePanel() {
        HudRenderer.messagePanel.init(18, 48, GlyphFrame.areaWidth, GlyphFrame.areaHeight, HudRenderer.touchPos, 0, false);
    }

    /**
     * view must be a valid index into viewSizes, from 0 to 3.
     */
    public static void setView(int view) {
        HudRenderer.viewSize.x = HudRenderer.viewSizes[view][0];
        HudRenderer.viewSize.y = HudRenderer.viewSizes[view][1];
        HudRenderer.sidePanels.updateScroll(HudRenderer.viewSize, false);
        HudRenderer.currentView = view;
    }

    /**
     * Unlike setTouchPosition, this also calls updateScroll on messagePanel with true straight
     * away.
     */
    public static void pressAt(int x, int y) {
        HudRenderer.touchPos.setXY(x, y);
        HudRenderer.messagePanel.updateScroll(HudRenderer.touchPos, true);
    }

    public static void release() {
        OverlayState.position = null;
        OverlayState.opacity = null;
        ScoreBoard.onStart();
        SpriteRow.releaseSprites();
        ParticleField.release();
        ControlPanel.release();
        StageSet.release();
        HudPanel.release();
        GlyphFrame.release();
        ToneSource.release();
        HudRenderer.cameraPos = null;
        HudRenderer.touchPos = null;
        HudRenderer.messagePanel = null;
        HudRenderer.screenSize = null;
        HudRenderer.sidePanels = null;
        HudRenderer.viewSize = null;
    }

    public static void draw() {
        // Both vectors are replaced by the camera results on every frame, so the objects made in
        // init last only until the first draw, and update works with the values from the previous
        // draw.
        HudRenderer.cameraPos = HudRenderer.messagePanel.getResult();
        HudRenderer.screenSize = HudRenderer.sidePanels.getResult();
        TextRenderer.setColor(10868471);
        TextRenderer.resetViewport(-1);
        FogGrid.drawOverlay(0, 0, 1280, 768);
        BackdropPainter.paintRows();
        ParticleField.draw();
        TextRenderer.resetViewport(-1);
        // This is the height of the world strip at the bottom of the 768-pixel screen. A
        // screenSize.y of 300 gives clipTop 468 and a 300-pixel strip; a y of 0 or less gives 768
        // and skips the world drawing.
        int clipTop = Math.max(0, 768 - HudRenderer.screenSize.y);
        if (clipTop < 768) {
            FogGrid.clearScreen(0, clipTop, 1280, 768 - clipTop);
            GlyphFrame.drawBack(HudRenderer.cameraPos);
            app.geom2.Vector2i point = MoveController.getViewCenterFor(HudRenderer.cameraPos);
            FogGrid.drawAt(1352, point.x, point.y);
            point = MoveController.getViewCenterOffset(HudRenderer.cameraPos);
            FogGrid.drawAt(1351, point.x, point.y);
            GlyphFrame.drawFront(HudRenderer.cameraPos);
            // The overlay position is in world coordinates; subtracting cameraPos places it on
            // screen.
            FogGrid.drawWithSize(1359, OverlayState.position.x - HudRenderer.cameraPos.x, OverlayState.position.y - HudRenderer.cameraPos.y, false, OverlayState.rotation, OverlayState.opacity.value);
            FogGrid.clearScreen(0, 0, 1280, 768);
        }

        // The HUD layers follow, each offset by screenSize; ControlPanel and HudLabels are drawn
        // last, so they sit on top.
        ToneSource.shift(HudRenderer.screenSize);
        HudPanel.draw(HudRenderer.screenSize);
        StageSet.draw(HudRenderer.screenSize);
        ScoreBoard.drawScores(HudRenderer.screenSize);
        SpriteRow.moveSprites(HudRenderer.screenSize);
        ControlPanel.draw();
        HudLabels.draw();
    }
}
