/*
 * Coordinates the world view. initWorld creates the shared lists and initializes the HUD, map
 * screen, toolbar, scroll layers and depth sorting. updateWorld and renderWorld step and draw
 * those parts only while BridalixGame.active is set, and setWorldMode pushes one mode into every
 * part. Screen points are shifted by viewOffset before hit tests so they land in world
 * coordinates. A fade ease advances every frame, whether or not the game is active, and feeds the
 * two final overlays.
 */
package app.game.mapview;

import app.collections2.ObjectList;
import app.ease.Interpolator;
import app.economy.FloatingTextLayer;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.hud.ActorWidget;
import app.hud.Minimap;
import app.hud.BridalixGame;
import app.input4.PointerInput;
import app.minigame4.BackdropFiller;
import app.render.tiles.TileCache;

public final class WorldRenderer {
    /**
     * These view and border sizes are halved once in initWorld when ServiceConfig.paused is set.
     */
    public static int viewWidth = 512;
    public static int viewHeight = 256;
    public static int borderX = 128;
    public static int borderY = 0;
    private static Point2D viewOffset;
    private static Interpolator fadeEase;
    private static int mode;
    private static boolean initialized = false;

    /**
     * Widgets are tested in sorted slot order and the first match wins. With viewOffset (100,50),
     * a tap at (10,20) tests world point (110,70).
     */
    public static ActorWidget findSpriteAt(int x, int y) {
        Point2D point = new Point2D(viewOffset.x + x, viewOffset.y + y);
        int count = SpriteSorter.entries.getSize();

        for(int i = 0; i < count; ++i) {
            ActorWidget sprite = (ActorWidget)SpriteSorter.entries.get(i);
            if (sprite != null && sprite.isTouched(point)) {
                return sprite;
            }
        }

        return null;
    }

    public static Minimap findCellAt(int x, int y) {
        return ActorRegistry.findSlotAt(new Point2D(viewOffset.x + x, viewOffset.y + y));
    }

    /**
     * The halving is guarded so that a repeated init does not shrink the view again. The two lists
     * are created here, before any update, render or hit test reads them.
     */
    public static void initWorld() {
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.paused) {
                viewWidth /= 2;
                viewHeight /= 2;
                borderX /= 2;
                borderY /= 2;
            }
        }
        viewOffset = new Point2D();
        fadeEase = new Interpolator(255, 15);
        mode = 0;
        HudOverlay.init();
        ActorRegistry.slots = new ObjectList();
        SpriteSorter.entries = new ObjectList();
        MapScreen.initScreen();
        ToolbarPanel.initSlots();
        CameraState.initScroll();
        DepthSorter.init();
    }

    public static void setViewOffset(Point2D offset) {
        viewOffset.copyFrom(offset);
    }

    /**
     * While the game is inactive, only the fade ease advances.
     */
    public static void updateWorld(int delta) {
        int slotCount;
        int i;
        if (BridalixGame.active) {
            HudOverlay.update(delta);
            slotCount = SpriteSorter.entries.getSize();

            for(i = 0; i < slotCount; ++i) {
                ActorWidget sprite = (ActorWidget)SpriteSorter.entries.get(i);
                if (sprite != null) {
                    sprite.update(delta);
                }
            }

            MapScreen.updateScreen(delta);
            slotCount = ActorRegistry.slots.getSize();

            for(i = 0; i < slotCount; ++i) {
                Minimap slot = (Minimap)ActorRegistry.slots.get(i);
                if (slot != null) {
                    slot.view.advance(delta);
                }
            }

            ToolbarPanel.updateSlots(delta);
            CameraState.renderScroll();
            DepthSorter.tick();
        }

        fadeEase.advance();
    }

    public static boolean isSpriteHit(int x, int y) {
        return HudOverlay.hitStart(viewOffset.x + x, viewOffset.y + y);
    }

    /**
     * The lists are nulled here, so initWorld must run again before the next active update, render
     * or mode change.
     */
    public static void releaseWorld() {
        HudOverlay.dispose();
        SpriteSorter.entries = null;
        ActorRegistry.slots = null;
        MapScreen.releaseScreen();
        ToolbarPanel.idle();
        CameraState.releaseScroll();
    }

    /**
     * Mode 0 fades toward 255 and any other mode toward 0. Every widget and slot receives the
     * mode. Modes 2 and 3 also set the pointer offset, which is (384, 256) with the default sizes.
     */
    public static void setWorldMode(int worldMode) {
        mode = worldMode;
        int fadeTarget = worldMode == 0 ? 255 : 0;
        fadeEase.setTarget(fadeTarget);
        PointerInput.setMode(worldMode);
        int i = 0;

        int slotCount;
        for(slotCount = SpriteSorter.entries.getSize(); i < slotCount; ++i) {
            ((ActorWidget)SpriteSorter.entries.get(i)).setState(worldMode);
        }

        i = 0;

        for(slotCount = ActorRegistry.slots.getSize(); i < slotCount; ++i) {
            ((Minimap)ActorRegistry.slots.get(i)).view.setMode(worldMode);
        }

        HudOverlay.setMode(worldMode);
        MapScreen.setScreenState(worldMode);
        ToolbarPanel.setMode(worldMode);
        if (mode == 3 || mode == 2) {
            PointerInput.setOffset(viewWidth - borderX, viewHeight - borderY);
        }

    }

    public static boolean isSpriteBlocked(int x, int y) {
        return HudOverlay.hitPause(viewOffset.x + x, viewOffset.y + y);
    }

    /**
     * Parts are drawn in order: backdrop, scroll layer 0, widgets in slot order, minimap slots,
     * scroll layer 1, HUD, map screen, then floating text while playing. Each later part appears
     * on top of the earlier ones.
     */
    public static void renderWorld() {
        if (BridalixGame.active) {
            BackdropFiller.fillBackdrop();
            DepthSorter.followTarget(viewOffset);
            CameraState.updateScroll(0, viewOffset);
            Point2D viewA = viewOffset;

            int i;
            for(i = 0; i < SpriteSorter.entries.getSize(); ++i) {
                ActorWidget sprite = (ActorWidget)SpriteSorter.entries.get(i);
                if (sprite != null) {
                    sprite.draw(viewA);
                }
            }

            Point2D viewB = viewOffset;

            for(i = 0; i < ActorRegistry.slots.getSize(); ++i) {
                Minimap slot = (Minimap)ActorRegistry.slots.get(i);
                if (slot != null) {
                    slot.view.render(viewB);
                }
            }

            CameraState.updateScroll(1, viewOffset);
            HudOverlay.render(viewOffset);
            ToolbarPanel.disposeSlots();
            MapScreen.drawScreen();
            if (BridalixGame.isPlaying()) {
                FloatingTextLayer.draw();
            }
        }

        // These two overlays are drawn even when the game is inactive, each taking fadeEase.value
        // as its last argument.
        TileCache.drawSized(442, 640, 384, false, 0, fadeEase.value);
        TileCache.drawSized(443, 640, 384, false, 0, fadeEase.value);
    }
}
