/*
 * Runs a HUD screen built from two CameraController panels and a set of static helper classes.
 * init sets up every helper, then the side panel tracking cursor and the main panel tracking
 * screenSize, and finishes by selecting level 0. update scrolls both panels and steps the helpers.
 * draw captures both panels' camera positions and paints the background, a clipped camera area and
 * the HUD overlays in that order. release nulls all of it. mapPoint, hitTest and update read
 * viewSize as captured by the latest draw, so they use the camera position from the previous
 * frame.
 */
package app.game.hud;

public final class GameScreen {
    /**
     * viewSize is replaced by mainPanel.getCameraPosition() in draw; before the first draw it is the
     * zero point from init.
     */
    public static int mapPoint(int px, int py) {
        return app.game.hud.SlotGroup.indexAt(viewSize, px, py);
    }

    private static int lastTick = 0;
    private static boolean scaled = false;
    public static int[][] levelSizes = {{1664, 384}, {1664, 384}, {1664, 1152}, {981, 384}};
    private static boolean loaded;
    private static int currentLevel;
    private static app.geometry.Point screenSize;
    private static app.camera.CameraController mainPanel;
    private static app.geometry.Point viewSize;
    private static app.geometry.Point cursor;
    private static app.camera.CameraController sidePanel;
    private static app.geometry.Point cameraTarget;

    public static void init() {
        // Same one-time halving guard as the other helpers, applied in place to the public
        // levelSizes table; e.g. {1664, 384} becomes {832, 192}.
        if (!scaled) {
            scaled = true;
            if (app.currency.tracking.ServiceConfig.pendingSync) {
                for (int i = 0; i < levelSizes.length; i++) {
                    levelSizes[i][0] /= 2;
                    levelSizes[i][1] /= 2;
                }
            }
        }
        app.game.hud.SpriteManager.init();
        app.game.hud.SlotGroup.initialize();
        app.game.hud.MeterPanel.init();
        app.game.hud.ScoreLabels.initLayout();
        app.game.hud.DigitDisplay.load(0);
        app.game.hud.CounterDisplay.load();
        // CameraControl's fields are package-level statics assigned only here; its setters
        // dereference them, so they need init first. The fader starts at 0.
        app.game.hud.CameraControl.cameraPosition = new app.geometry.Point();
        app.game.hud.CameraControl.angle = 0;
        app.game.hud.CameraControl.fader = new app.anim.curve.EasedValue(0, 10);
        app.game.hud.BackgroundSprites.init();
        app.game.hud.ButtonBar.initialize();
        cameraTarget = new app.geometry.Point();
        sidePanel = new app.camera.CameraController();
        cursor = new app.geometry.Point(0, 0);
        viewSize = new app.geometry.Point();
        mainPanel = new app.camera.CameraController();
        screenSize = new app.geometry.Point(0, 0);
        loaded = false;
        // This must follow the creation of sidePanel and cursor, since cursor is handed over as
        // the panel's target point; likewise mainPanel's setup takes the screenSize created above.
        layoutSidePanel();
        mainPanel.setup(12, 32, app.game.hud.CounterDisplay.width, app.game.hud.CounterDisplay.height, screenSize, 0, false);
        // Copies level 0's size into screenSize and starts the main panel moving toward it.
        selectLevel(0);
    }

    public static void update(int dt) {
        sidePanel.moveTo(cursor, false);
        sidePanel.updateScroll();
        mainPanel.moveTo(screenSize, false);
        mainPanel.updateScroll();
        // Worked values: with viewSize (200, 100), SpriteManager gets (100, 434). Before the first
        // draw viewSize is the zero point, so it gets (0, 384).
        app.game.hud.SpriteManager.update(viewSize.x / 2, viewSize.y / 2 + 384);
        app.game.hud.DigitDisplay.reset();
        app.game.hud.CounterDisplay.reset();
        app.game.hud.MeterPanel.update();
        app.game.hud.SlotGroup.update(dt);
        app.game.hud.ScoreLabels.resetLabels();
        app.game.hud.CameraControl.fader.step();
        app.game.hud.BackgroundSprites.update(dt);
        app.game.hud.ButtonBar.update(dt);
    }

    public static void setCursor(int px, int py) {
        cursor.set(px, py);
    }

    /**
     * True when either scroller of the main panel is still active.
     */
    public static boolean isBusy() {
        app.camera.CameraController panel = mainPanel;
        // The non-short-circuit | calls isMoving on both scrollers; the result is true if either
        // is moving.
        return panel.scrollerX.isMoving() | panel.scrollerY.isMoving();
    }

    public static boolean hitTest(int px, int py) {
        return app.game.hud.ButtonBar.contains(viewSize, px, py);
    }

    public static void layoutSidePanel() {
        sidePanel.setup(18, 48, app.game.hud.DigitDisplay.width, app.game.hud.DigitDisplay.height, cursor, 0, false);
    }

    /** Begin the camera transition to the given level. */
    public static void selectLevel(int level) {
        // level must be 0 to 3, since levelSizes has four rows; any other index throws
        // ArrayIndexOutOfBoundsException.
        screenSize.x = levelSizes[level][0];
        screenSize.y = levelSizes[level][1];
        mainPanel.moveTo(screenSize, false);
        currentLevel = level;
    }

    public static void moveCursor(int px, int py) {
        cursor.set(px, py);
        // Unlike setCursor, this also calls moveTo with true right away. update still calls
        // moveTo(cursor, false) each frame.
        sidePanel.moveTo(cursor, true);
    }

    public static void release() {
        app.game.hud.CameraControl.cameraPosition = null;
        app.game.hud.CameraControl.fader = null;
        app.game.hud.ScoreLabels.releaseLabels();
        app.game.hud.BackgroundSprites.release();
        app.game.hud.SpriteManager.release();
        app.game.hud.MeterPanel.release();
        app.game.hud.SlotGroup.release();
        app.game.hud.ButtonBar.release();
        app.game.hud.DigitDisplay.release();
        app.game.hud.CounterDisplay.release();
        cameraTarget = null;
        cursor = null;
        sidePanel = null;
        viewSize = null;
        mainPanel = null;
        screenSize = null;
    }

    public static void draw() {
        // Both positions are captured before anything is drawn, and every later step reads them.
        cameraTarget = sidePanel.getCameraPosition();
        viewSize = mainPanel.getCameraPosition();
        app.render.ScreenRenderer.setColorRgb(0xA5D6F7);
        app.render.ScreenRenderer.resetTarget(-1);
        app.render.cache.SpriteCache.drawRegion(0, 0, 640, 384);
        app.minigame.StripeRenderer.drawStripes();
        app.game.hud.SpriteManager.draw();
        app.render.ScreenRenderer.resetTarget(-1);
        // The clip skips the top rows given by 384 minus the main camera's y. viewSize.y 100 gives
        // clipTop 284 and a 100-pixel-high clip. A y of 384 or more shows the whole area. A y of 0
        // or less gives 384 and skips the block.
        int clipTop = Math.max(0, 384 - viewSize.y);
        if (clipTop < 384) {
            app.render.cache.SpriteCache.setClip(0, clipTop, 640, 384 - clipTop);
            app.game.hud.DigitDisplay.drawHighDigit(cameraTarget);
            app.geometry.Point targetOff = app.game.state2.PathFollower.getTargetCameraOffset(cameraTarget);
            app.render.cache.SpriteCache.drawSprite(1352, targetOff.x, targetOff.y);
            app.geometry.Point camOff = app.game.state2.PathFollower.getCameraOffset(cameraTarget);
            app.render.cache.SpriteCache.drawSprite(1351, camOff.x, camOff.y);
            app.game.hud.DigitDisplay.drawLowDigit(cameraTarget);
            app.geometry.Point target = cameraTarget;
            // Drawn at CameraControl's position relative to the side panel camera, rotated by its
            // angle, with the fader's current value passed as the last argument.
            app.render.cache.SpriteCache.drawSpriteRotated(1359,
                app.game.hud.CameraControl.cameraPosition.x - target.x, app.game.hud.CameraControl.cameraPosition.y - target.y,
                false, app.game.hud.CameraControl.angle, app.game.hud.CameraControl.fader.value);
            // Restores the full 640x384 clip so the overlays below are not cut to the camera area.
            app.render.cache.SpriteCache.setClip(0, 0, 640, 384);
        }
        app.game.hud.CounterDisplay.draw(viewSize);
        app.game.hud.ButtonBar.draw(viewSize);
        app.game.hud.SlotGroup.draw(viewSize);
        app.game.hud.ScoreLabels.drawLabels(viewSize);
        app.game.hud.BackgroundSprites.drawAt(viewSize);
        app.game.hud.MeterPanel.draw();
        app.currency.tracking.HudCounters.draw();
    }
}
