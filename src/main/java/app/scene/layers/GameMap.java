/*
 * Static facade for the zoo scene, holding a camera origin and an alpha fader. init creates both,
 * starts every layer and manager, and registers effect ranges; release tears the same set down in
 * the same order and unregisters the same ranges. While Game.active, update advances each layer,
 * and draw runs two passes over them before the HUD. The fog is drawn every frame at the fader's
 * alpha, and the fader advances every update, active or not. The lookup methods add the origin to
 * screen coordinates before querying a layer, and the load methods copy id and position pairs from
 * Game.gameData into the layers.
 */
package app.scene.layers;

import app.core.state.HudLabels;
import app.core.state.fog.Fog;
import ItemList.ObjectList;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.interpolation.Interpolator;
import app.zoo.lot.DoorSprite;
import app.zoo.lot.Entity;
import app.zoo.lot.Game;
import app.zoo.lot.WallSprite;
import app.zoo.lot.ZooLotController;
import app.zoo.lot.ZooShopSpot;

public final class GameMap {

    /**
     * Mode values for setMode: modeOn fades the fog target to alpha 0, and any other value fades
     * it to 255.
     */
    public static int modeOff = 0;

    public static int modeOn = 1;

    private static Vector2i origin;

    /**
     * Alpha used for both fog draws; setMode sets its target and update moves it one step per
     * call.
     */
    private static Interpolator fader;

    private static int mode;

    /**
     * Screen-to-world lookup: with origin (100, 40), the call tileAt(5, 6) queries world point
     * (105, 46).
     */
    public static ZooLotController tileAt(int x, int y) {
        return ZooShopManager.findShopAt(new Vector2i(origin.x + x, origin.y + y));
    }

    public static WallSprite wallAt(int x, int y) {
        return ZooLayoutManager.findObjectAt(new Vector2i(origin.x + x, origin.y + y));
    }

    public static DoorSprite doorAt(int x, int y) {
        return WindowManager2.findAt(new Vector2i(origin.x + x, origin.y + y));
    }

    /**
     * Linear scan in draw order that returns the first non-null entity containing the point, or
     * null if none does, so when entities overlap the earlier one in the list wins.
     */
    public static Entity entityAt(int x, int y) {
        Vector2i pos = new Vector2i(origin.x + x, origin.y + y);
        int count = DrawOrderSorter.sortedElements.getSize();
        int i = 0;
        while (true) {
            if (i < count) {
                Entity e1 = (Entity) DrawOrderSorter.sortedElements.get(i);
                if (e1 != null && e1.containsPoint(pos)) {
                    return e1;
                }
                ++i;
                continue;
            }
            return null;
        }
    }

    public static ZooShopSpot unitAt(int x, int y) {
        return UnitLayer.unitAt(new Vector2i(origin.x + x, origin.y + y));
    }

    public static boolean isBlockedAt(int x, int y) {
        return CountdownOverlay.isHovered(new Vector2i(origin.x + x, origin.y + y));
    }

    /**
     * sortedElements is created here, and update, draw, entityAt and removeByType all read it.
     * Each Effects.register pair below has a matching unregister in release, so the two lists must
     * be changed together.
     */
    public static void init() {
        origin = new Vector2i(0, 0);
        fader = new Interpolator(255, 15);
        mode = modeOff;
        BackgroundLayer.init();
        ZooLayoutManager.init();
        ZooShopManager.init();
        OverlayManager.init();
        DrawOrderSorter.sortedElements = new ObjectList();
        OverlayLayer.init();
        HudPanel.init();
        CountdownOverlay.init();
        WindowManager2.init();
        UnitLayer.init();
        ObjectLayer.init();
        Effects.register(0x1877, 0x2AF);
        Effects.register(0x4C8, 0x17);
        Effects.register(0x4DF, 0x14);
        Effects.register(0x4F3, 0x14);
        Effects.register(0x507, 0x14);
        Effects.register(0x51B, 0x14);
        Effects.register(0xBD2, 0x14);
        Effects.register(0xBE6, 0x14);
        Effects.register(0xBFA, 0x14);
        Effects.register(0xC0E, 0x14);
        Effects.register(0xC22, 0x14);
        Effects.register(0xC36, 0x14);
    }

    public static void update(int x) {
        // Layers are updated only while the game is active, but the fader below still advances, so
        // a fade keeps going while the game is inactive.
        if (Game.active) {
            BackgroundLayer.reset();
            ZooLayoutManager.updateAll(x);
            ZooShopManager.updateAll(x);
            OverlayManager.update(x);
            // The size is read once, so this pass visits only indices below the size at the start
            // of the loop.
            int count = DrawOrderSorter.sortedElements.getSize();

            for (int i = 0; i < count; i++) {
                Entity e1 = (Entity) DrawOrderSorter.sortedElements.get(i);
                if (e1 != null) {
                    e1.update(x);
                }
            }

            HudPanel.update(x);
            OverlayLayer.setAlpha(x);
            CountdownOverlay.update(x);
            WindowManager2.update(x);
            UnitLayer.updateUnits(x);
            ObjectLayer.updateObjects(x);
        }

        fader.advance();
    }

    /**
     * Copies the fields instead of keeping the caller's vector, so later changes to pos do not
     * move the camera.
     */
    public static void setOrigin(Vector2i pos) {
        origin.x = pos.x;
        origin.y = pos.y;
    }

    public static boolean isOverlayAt(int x, int y) {
        return OverlayLayer.hitTest(new Vector2i(origin.x + x, origin.y + y));
    }

    public static WallSprite signAt(int x, int y) {
        return ZooLayoutManager.findObjectNear(new Vector2i(origin.x + x, origin.y + y));
    }

    /**
     * The stored mode selects the fade target: modeOn aims for 0, everything else for 255.
     */
    public static void setMode(int newMode) {
        mode = newMode;
        int alpha = newMode == modeOn ? 0 : 255;
        fader.setTarget(alpha);
    }

    /**
     * Mirrors init, and sortedElements becomes null here, so update, draw and the entity lookups
     * must not run again until init.
     */
    public static void release() {
        BackgroundLayer.release();
        ZooLayoutManager.clear();
        ZooShopManager.clear();
        OverlayManager.release();
        DrawOrderSorter.sortedElements = null;
        OverlayLayer.release();
        HudPanel.release();
        CountdownOverlay.dispose();
        WindowManager2.release();
        UnitLayer.release();
        ObjectLayer.release();
        Effects.unregister(0x1877, 0x2AF);
        Effects.unregister(0x4C8, 0x17);
        Effects.unregister(0x4DF, 0x14);
        Effects.unregister(0x4F3, 0x14);
        Effects.unregister(0x507, 0x14);
        Effects.unregister(0x51B, 0x14);
        Effects.unregister(0xBD2, 0x14);
        Effects.unregister(0xBE6, 0x14);
        Effects.unregister(0xBFA, 0x14);
        Effects.unregister(0xC0E, 0x14);
        Effects.unregister(0xC22, 0x14);
        Effects.unregister(0xC36, 0x14);
    }

    public static WallSprite plateAt(int x, int y) {
        return ZooLayoutManager.findObjectAround(new Vector2i(origin.x + x, origin.y + y));
    }

    /**
     * Removes every draw-order entity whose id equals type, after setting its sprite index to -1,
     * then removes matching shops and layout objects.
     */
    public static void removeByType(int type) {
        for (int i = 0; i < DrawOrderSorter.sortedElements.getSize(); i++) {
            Entity e1 = (Entity) DrawOrderSorter.sortedElements.get(i);
            if (e1 != null && e1.getId() == type) {
                e1.getSprite().index = -1;
                DrawOrderSorter.sortedElements.removeAt(i);
                // Stepping back re-checks slot i, which now holds the next element; without it,
                // matches at indices 2 and 3 would leave the second one in place.
                i--;
            }
        }

        ZooShopManager.removeShops(type);
        ZooLayoutManager.collectObject(type);
    }

    /**
     * Two passes, layer 0 then layer 1, and each pass calls the layers in the same order; the HUD
     * is drawn once after both passes.
     */
    public static void draw() {
        if (Game.active) {
            for (int layer = 0; layer < 2; layer++) {
                BackgroundLayer.scroll(layer, origin);
                OverlayLayer.drawAt(layer, origin);
                ZooLayoutManager.updateAllAt(layer, origin);
                // offset is the same object as origin, not a copy.
                Vector2i offset = origin;

                for (int i = 0; i < DrawOrderSorter.sortedElements.getSize(); i++) {
                    Entity e1 = (Entity) DrawOrderSorter.sortedElements.get(i);
                    if (e1 != null) {
                        e1.draw(layer, offset);
                    }
                }

                ZooShopManager.touchAll(layer, origin);
                UnitLayer.drawUnits(layer, origin);
                ObjectLayer.drawObjects(layer, origin);
                CountdownOverlay.drawTimer(origin);
                WindowManager2.reposition(layer, origin);
                OverlayManager.reposition(layer, origin);
            }

            HudPanel.render();
            HudLabels.draw();
        }

        // Both fog images are drawn even when the game is inactive, using the fader's current
        // value as alpha.
        Fog.drawWithSize(442, 640, 384, false, 0, fader.value);
        Fog.drawWithSize(443, 640, 384, false, 0, fader.value);
    }

    /**
     * Builds parallel arrays in which index i holds the id and position of the i-th layout. The
     * countdown overlay is laid out only after the walls are loaded.
     */
    public static void loadWalls() {
        int[] types = new int[Game.gameData.layouts.length];
        int[] slots = new int[Game.gameData.layouts.length];

        for (int i = 0; i < types.length; i++) {
            types[i] = Game.gameData.layouts[i].id;
            slots[i] = Game.gameData.layouts[i].position;
        }

        ZooLayoutManager.load(types, slots);
        CountdownOverlay.layout();
    }

    /**
     * Same id and position copy as loadWalls, applied to the unit data.
     */
    public static void loadUnits() {
        int[] types = new int[Game.gameData.units.length];
        int[] slots = new int[Game.gameData.units.length];

        for (int i = 0; i < types.length; i++) {
            types[i] = Game.gameData.units[i].id;
            slots[i] = Game.gameData.units[i].position;
        }

        UnitLayer.loadUnits(types, slots);
    }

    /**
     * Door data is loaded into ObjectLayer as shop sprites.
     */
    public static void loadDoors() {
        int[] types = new int[Game.gameData.doors.length];
        int[] slots = new int[Game.gameData.doors.length];

        for (int i = 0; i < types.length; i++) {
            types[i] = Game.gameData.doors[i].id;
            slots[i] = Game.gameData.doors[i].position;
        }

        ObjectLayer.loadObjects(types, slots);
    }

    public static void clearCache() {
        ZooShopManager.reload();
    }
}
