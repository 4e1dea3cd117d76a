package app.game.view3;

import app.anim.curve.EasedValue;
import app.collections.ObjectList;
import app.currency.tracking.HudCounters;
import app.currency.tracking.ServiceConfig;
import app.minigame.StripeRenderer;
import app.game.view.camera.CameraController;
import app.game.view.effect.EffectLayer;
import app.game.view.effect.EffectSprite;
import app.game.view.effect.BridalixGame;
import app.geometry.Point;
import app.render.cache.SpriteCache;

/**
 * Static owner of the per-round view state: camera position, full-screen
 * fade and view mode. {@link #init} recreates every subsystem.
 *
 * <ul>
 * <li>Cell hit-testing owned by {@link CellRegistry}.</li>
 * <li>Sprite hit-testing owned by {@link ActorList}.</li>
 * <li>HUD widgets owned by {@link GameScreen} / {@link BoardScreen}.</li>
 * </ul>
 */
public final class WorldView {

    /** Halved once when {@link ServiceConfig#pendingSync} is set. */
    public static int screenWidth = 512;
    /**
     * On the first init with pendingSync these halve to 256, 128 and 64; xOffset stays 0.
     */
    public static int screenHeight = 256;
    public static int cellStride = 128;
    public static int xOffset = 0;
    /** Camera position; updated in place by {@link #setCameraPosition}. */
    private static Point cameraPosition;
    /** Alpha of the full-screen fade sprites; opaque in mode 0. */
    private static EasedValue fader;
    /** One-shot guard for the size halving in {@link #init}. */
    private static boolean initialized = false;
    /** Current view mode, set by {@link #setMode}. */
    private static int mode;

    /**
     * Hit-test the live actor list at the given screen-relative point.
     *
     * @param screenX relative X (in pixels)
     * @param screenY relative Y (in pixels)
     * @return the first {@link EffectSprite} that contains the point,
     *         or {@code null} if none
     */
    public static EffectSprite findActorAt(int screenX, int screenY) {
        Point world = new Point(cameraPosition.x + screenX, cameraPosition.y
            + screenY);
        int count = ActorList.actorList.getSize();
        // The first match in list order wins, which is the lowest sheet because ActorList keeps
        // the list sorted.
        for (int i = 0; i < count; i++) {
            EffectSprite s = (EffectSprite) ActorList.actorList.get(i);
            if (s != null && s.hitTest(world)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Hit-test the cell grid at the given screen-relative point.
     *
     * @param screenX relative X
     * @param screenY relative Y
     * @return the matching {@link EffectLayer}, or {@code null}
     */
    public static EffectLayer findCellAt(int screenX, int screenY) {
        Point world = new Point(cameraPosition.x + screenX, cameraPosition.y
            + screenY);
        return CellRegistry.findCell(world);
    }

    /**
     * Set up a fresh round. On the first call the sizes are halved when
     * {@link ServiceConfig#pendingSync} is set.
     */
    public static void init() {
        // The guard keeps a later init from halving the sizes again.
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                screenWidth /= 2;
                screenHeight /= 2;
                cellStride /= 2;
                xOffset /= 2;
            }
        }
        cameraPosition = new Point();
        // The fader starts at 255 in mode 0, so the fade sprites cover the view until setMode is
        // given a non-zero mode.
        fader = new EasedValue(255, 15);
        mode = 0;
        HudOverlay.init();
        // setMode, tick and render read both lists without a null check, so they must follow init.
        CellRegistry.cellList = new ObjectList();
        ActorList.actorList = new ObjectList();
        GameScreen.enter();
        BoardScreen.init();
        Backdrop.init();
        SpriteLayerStack.init();
    }

    /**
     * Step one frame. While the board is active every subsystem, actor
     * and cell is ticked; the fader is always ticked.
     *
     * @param dtMillis milliseconds since last tick
     */
    public static void tick(int dtMillis) {
        if (BridalixGame.boardActive) {
            HudOverlay.update(dtMillis);
            // The count is read once, so an actor inserted during the loop waits until the next
            // tick.
            int count = ActorList.actorList.getSize();
            for (int i = 0; i < count; i++) {
                EffectSprite s = (EffectSprite) ActorList.actorList.get(i);
                if (s != null) {
                    s.update(dtMillis);
                }
            }
            GameScreen.update(dtMillis);
            int n = CellRegistry.cellList.getSize();
            for (int i = 0; i < n; i++) {
                EffectLayer l = (EffectLayer) CellRegistry.cellList.get(i);
                if (l != null) {
                    l.renderer.advance(dtMillis);
                }
            }
            BoardScreen.update(dtMillis);
            Backdrop.onPause();
            SpriteLayerStack.update();
        }
        // This runs even without an active board, because render draws the fade sprites in both
        // cases.
        fader.step();
    }

    /**
     * Replace the camera position with a copy of the supplied point.
     */
    public static void setCameraPosition(Point p) {
        cameraPosition.copyFrom(p);
    }

    /**
     * Tests the HUD overlay's title area at the given screen-relative
     * point.
     */
    public static boolean isSolidAt(int screenX, int screenY) {
        return HudOverlay.hitTitle(cameraPosition.x + screenX, cameraPosition.y
            + screenY);
    }

    /** Release the per-round state. */
    public static void release() {
        HudOverlay.clear();
        // After this, findActorAt, findCellAt, tick, setMode and render throw until init runs
        // again.
        ActorList.actorList = null;
        CellRegistry.cellList = null;
        GameScreen.exit();
        BoardScreen.onExit();
        Backdrop.release();
    }

    /**
     * Set the view mode and pass it on to the camera, actors, cells and
     * HUD. Mode 0 fades the screen out, any other mode fades it in;
     * modes 2 and 3 also set the camera offset.
     */
    public static void setMode(int newMode) {
        mode = newMode;
        // Mode 0 aims for 255 and every other mode for 0.
        int targetAlpha = (newMode == 0) ? 255 : 0;
        fader.setTarget(targetAlpha);
        CameraController.setLocked(newMode);
        for (int i = 0; i < ActorList.actorList.getSize(); i++) {
            ((EffectSprite) ActorList.actorList.get(i)).setMode(newMode);
        }
        for (int i = 0; i < CellRegistry.cellList.getSize(); i++) {
            ((EffectLayer) CellRegistry.cellList.get(i)).renderer.setState(newMode);
        }
        HudOverlay.setMode(newMode);
        GameScreen.setState(newMode);
        BoardScreen.setState(newMode);
        // At full size the offset is 384, 256; after halving it is 192, 128.
        if (mode == 3 || mode == 2) {
            CameraController.setOffset(screenWidth - cellStride, screenHeight
                - xOffset);
        }
    }

    /**
     * Tests the HUD overlay's panel area at the given screen-relative
     * point.
     */
    public static boolean isVisibleAt(int screenX, int screenY) {
        return HudOverlay.hitPanel(cameraPosition.x + screenX, cameraPosition.y
            + screenY);
    }

    /**
     * Render the current frame.
     */
    public static void render() {
        if (BridalixGame.boardActive) {
            // Draw order is backdrop layer 0, actors, cells, backdrop layer 1, overlay and then
            // screens, so later items land on top.
            StripeRenderer.drawStripes();
            SpriteLayerStack.render(cameraPosition);
            Backdrop.scroll(0, cameraPosition);
            Point cam = cameraPosition;
            for (int i = 0; i < ActorList.actorList.getSize(); i++) {
                EffectSprite s = (EffectSprite) ActorList.actorList.get(i);
                if (s != null) {
                    s.draw(cam);
                }
            }
            for (int i = 0; i < CellRegistry.cellList.getSize(); i++) {
                EffectLayer l = (EffectLayer) CellRegistry.cellList.get(i);
                if (l != null) {
                    l.renderer.draw(cam);
                }
            }
            Backdrop.scroll(1, cameraPosition);
            HudOverlay.draw(cameraPosition);
            BoardScreen.dispose();
            GameScreen.render();
            if (BridalixGame.isMenuState()) {
                HudCounters.draw();
            }
        }
        // Both fade sprites are drawn even without an active board, with the fader's current
        // value.
        SpriteCache.drawSpriteRotated(442, 320, 192, false, 0, fader.value);
        SpriteCache.drawSpriteRotated(443, 320, 192, false, 0, fader.value);
    }

}
