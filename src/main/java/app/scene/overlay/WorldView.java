/*
 * Coordinates the game world's layers around one shared origin. init brings up every layer and
 * enables a fixed set of effects, update ticks them, render draws them in two layer passes, and
 * release undoes init in the same order. The point queries add the origin to screen-relative x and
 * y before asking a layer, so setOrigin changes what they find. The build methods turn
 * GameWorld.layout arrays into parallel arrays for the layers, and a viewport interpolator fades
 * toward a target chosen by setMode.
 */
package app.scene.overlay;

import app.collections2.ObjectList;
import app.economy.FloatingTextLayer;
import app.ease.Interpolator;
import app.font.Effects;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import app.zoo.attraction.BirdSprite;
import app.zoo.attraction.GameWorld;
import app.zoo.attraction.VisitorQueue;
import app.zoo.attraction.ZooAttraction;
import app.zoo.attraction.ZooLot;
import app.zoo.attraction.ZooShop;

public final class WorldView {

    /**
     * Shared by every query and render call; setOrigin copies into it rather than keeping the
     * caller's point.
     */
    private static Point2D origin;

    /**
     * Its value is the last argument of the two full-screen TileCache draws at the end of render.
     * setMode sets its target, and update advances it on each tick.
     */
    private static Interpolator viewport;
    private static int lastMode;

    public static int modeOff = 0;
    public static int modeOn = 1;

    public static ZooLot tileAt(int x, int y) {
        return SpriteRegistry.findSpriteAt(new Point2D(origin.x + x, origin.y + y));
    }

    public static ZooAttraction itemAt(int x, int y) {
        return BuildingManager.findAt(new Point2D(origin.x + x, origin.y + y));
    }

    public static BirdSprite wallAt(int x, int y) {
        return ActorPool.findActorAt(new Point2D(origin.x + x, origin.y + y));
    }

    /**
     * Returns the first clickable entity in draw-queue order, so earlier entries win where they
     * overlap; with x 5, y 5 and origin (100, 40), the test point is (105, 45).
     */
    public static VisitorQueue entityAt(int x, int y) {
        Point2D pos = new Point2D(origin.x + x, origin.y + y);
        int count = DrawQueue.drawQueue.getSize();
        VisitorQueue entity;
        for (int i = 0; i < count; i++) {
            entity = (VisitorQueue) DrawQueue.drawQueue.get(i);
            if (entity != null && entity.isClickable(pos)) {
                return entity;
            }
        }
        return null;
    }

    public static ZooShop objectAt(int x, int y) {
        return TileLayer.tileAt(new Point2D(origin.x + x, origin.y + y));
    }

    public static void init() {
        origin = new Point2D(0, 0);
        viewport = new Interpolator(255, 15);
        lastMode = modeOff;
        WeatherLayer.init();
        BuildingManager.init();
        SpriteRegistry.init();
        EffectPool.init();
        // The draw queue is created here, not by a DrawQueue init, and release sets it to null
        // again.
        DrawQueue.drawQueue = new ObjectList();
        HudLayer.init();
        HudScreen.init();
        GaugeHud.init();
        ActorPool.init();
        TileLayer.init();
        OverlayLayer.init();
        // Each enable here has a matching disable with the same pair of arguments in release;
        // changing one side alone leaves them out of step.
        Effects.enable(6263, 0x2AF);
        Effects.enable(1224, 0x17);
        Effects.enable(1247, 0x14);
        Effects.enable(1267, 0x14);
        Effects.enable(1287, 0x14);
        Effects.enable(1307, 0x14);
        Effects.enable(3026, 0x14);
        Effects.enable(3046, 0x14);
        Effects.enable(3066, 0x14);
        Effects.enable(3086, 0x14);
        Effects.enable(3106, 0x14);
        Effects.enable(3126, 0x14);
    }

    public static void update(int delta) {
        // Nothing in the world ticks until GameWorld.ready, but the viewport below still advances,
        // so a fade keeps moving meanwhile.
        if (GameWorld.ready) {
            WeatherLayer.noop();
            BuildingManager.updateAll(delta);
            SpriteRegistry.updateAll(delta);
            EffectPool.update(delta);
            int count = DrawQueue.drawQueue.getSize();
            VisitorQueue entity;
            for (int i = 0; i < count; i++) {
                entity = (VisitorQueue) DrawQueue.drawQueue.get(i);
                if (entity != null) {
                    entity.update(delta);
                }
            }
            HudScreen.update(delta);
            HudLayer.update(delta);
            GaugeHud.update(delta);
            ActorPool.update(delta);
            TileLayer.update(delta);
            OverlayLayer.update(delta);
        }
        viewport.advance();
    }

    public static void setOrigin(Point2D pos) {
        origin.x = pos.x;
        origin.y = pos.y;
    }

    public static boolean isBlockedAt(int x, int y) {
        return GaugeHud.isBlockedAt(new Point2D(origin.x + x, origin.y + y));
    }

    public static ZooAttraction doorAt(int x, int y) {
        return BuildingManager.findOverlapping(new Point2D(origin.x + x, origin.y + y));
    }

    public static void release() {
        WeatherLayer.release();
        BuildingManager.clear();
        SpriteRegistry.clear();
        EffectPool.release();
        DrawQueue.drawQueue = null;
        HudLayer.release();
        HudScreen.release();
        GaugeHud.clearState();
        ActorPool.release();
        TileLayer.release();
        OverlayLayer.release();
        Effects.disable(6263, 0x2AF);
        Effects.disable(1224, 0x17);
        Effects.disable(1247, 0x14);
        Effects.disable(1267, 0x14);
        Effects.disable(1287, 0x14);
        Effects.disable(1307, 0x14);
        Effects.disable(3026, 0x14);
        Effects.disable(3046, 0x14);
        Effects.disable(3066, 0x14);
        Effects.disable(3086, 0x14);
        Effects.disable(3106, 0x14);
        Effects.disable(3126, 0x14);
    }

    public static void setMode(int mode) {
        lastMode = mode;
        int target;
        // modeOn moves the target to 0; any other value, not just modeOff, moves it to 255.
        if (mode == modeOn) {
            target = 0;
        } else {
            target = 255;
        }
        viewport.setTarget(target);
    }

    public static boolean hasHudAt(int x, int y) {
        return HudLayer.hasHudAt(new Point2D(origin.x + x, origin.y + y));
    }

    public static ZooAttraction groundAt(int x, int y) {
        return BuildingManager.findCovering(new Point2D(origin.x + x, origin.y + y));
    }

    public static void render() {
        if (GameWorld.ready) {
            // Two passes, layer 0 then layer 1, each calling the layers in the same order, so
            // later calls paint over earlier ones; the HUD screen and floating text are drawn
            // once, after both passes.
            for (int layer = 0; layer < 2; layer++) {
                WeatherLayer.updateAt(layer, origin);
                HudLayer.updateAt(layer, origin);
                BuildingManager.drawAllAt(layer, origin);
                Point2D camPos = origin;
                for (int i = 0; i < DrawQueue.drawQueue.getSize(); i++) {
                    VisitorQueue entity = (VisitorQueue) DrawQueue.drawQueue.get(i);
                    if (entity != null) {
                        entity.draw(layer, camPos);
                    }
                }
                SpriteRegistry.drawAll(layer, origin);
                TileLayer.updateAt(layer, origin);
                OverlayLayer.updateAt(layer, origin);
                GaugeHud.draw(origin);
                ActorPool.updateBounds(layer, origin);
                EffectPool.updateAt(layer, origin);
            }
            HudScreen.draw();
            FloatingTextLayer.draw();
        }
        // These two draws happen even when the world is not ready, using the current viewport
        // value.
        TileCache.drawSized(442, 640, 384, false, 0, viewport.value);
        TileCache.drawSized(443, 640, 384, false, 0, viewport.value);
    }

    public static void removeLayer(int layer) {
        for (int i = 0; i < DrawQueue.drawQueue.getSize(); i++) {
            VisitorQueue entity = (VisitorQueue) DrawQueue.drawQueue.get(i);
            if (entity != null && entity.getKind() == layer) {
                // The entry's definition gets slot index -1 as it leaves the queue.
                entity.getDefinition().slotIndex = -1;
                DrawQueue.drawQueue.removeAt(i);
                // the next entry moved into this slot
                i--;
            }
        }
        SpriteRegistry.remove(layer);
        BuildingManager.resetTimer(layer);
    }

    public static void buildTileLayers() {
        // Lots supply frame ids first and slot indices second to BuildingManager, and the gauge
        // bars are laid out only after the buildings are loaded.
        int[] ids = new int[GameWorld.layout.lots.length];
        int[] values = new int[GameWorld.layout.lots.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = GameWorld.layout.lots[i].frameId;
            values[i] = GameWorld.layout.lots[i].slotIndex;
        }
        BuildingManager.load(ids, values);
        GaugeHud.layoutBars();
    }

    public static void buildOverlayLayers() {
        int[] ids = new int[GameWorld.layout.attractions.length];
        int[] values = new int[GameWorld.layout.attractions.length];
        for (int i = 0; i < ids.length; i++) {
            // Here the slot index goes first and the frame id second, the reverse of the lot
            // arrays, and they become TileLayer.build's ids and indices.
            ids[i] = GameWorld.layout.attractions[i].slotIndex;
            values[i] = GameWorld.layout.attractions[i].frameId;
        }
        TileLayer.build(ids, values);
    }

    public static void buildIconLayers() {
        int[] ids = new int[GameWorld.layout.shops.length];
        int[] values = new int[GameWorld.layout.shops.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = GameWorld.layout.shops[i].frameId;
            // Shops supply a frame id and an offset; OverlayLayer.build then recentres the camera,
            // as TileLayer.build does.
            values[i] = GameWorld.layout.shops[i].offset;
        }
        OverlayLayer.build(ids, values);
    }

    public static void flushTiles() {
        SpriteRegistry.populate();
    }
}
