/*
 * Coordinates the ranch scene: init sets up every layer and loads texture ranges, update advances
 * the layers, drawAll paints them and dispose tears them down in the same order. A shared view
 * offset holds the world position of the screen origin, and every find method adds it to screen
 * coordinates before querying the matching layer. Layer updates and drawing happen only while
 * GameData.ready is set, but the fade value steps and its two sprites are drawn on every call. The
 * load methods copy ranch data into parallel arrays for the layers.
 */
package app.game.hud.panel;

import app.anim.curve.EasedValue;
import app.collections.ObjectList;
import app.currency.tracking.HudCounters;
import app.game.ranch.GameData;
import app.game.ranch.RanchAttraction;
import app.game.ranch.RanchLotView;
import app.game.ranch.RanchRoamer;
import app.game.ranch.RanchShop;
import app.game.ranch.RanchTimedItem;
import app.geometry.Point;
import app.render.TextureManager;
import app.render.cache.SpriteCache;

public final class Scene {

    /**
     * World position of the screen's top-left corner, shared by drawing and hit testing; with
     * offset (300, 0), a tap at (20, 40) is looked up at world (320, 40).
     */
    private static Point viewOffset;
    private static EasedValue displayAlpha;
    private static int state;
    public static int MODE_OFF = 0;
    public static int MODE_ON = 1;


    public static RanchLotView findBlockAt(int screenX, int screenY) {
        return ShopList.findEntryAt(new Point(
                viewOffset.x + screenX,
                viewOffset.y + screenY));
    }


    public static RanchAttraction findWallAt(int screenX, int screenY) {
        return ShopRegistry.findAt(new Point(
                viewOffset.x + screenX,
                viewOffset.y + screenY));
    }


    public static RanchRoamer findSpriteAt(int screenX, int screenY) {
        return ActorManager.findAt(new Point(
                viewOffset.x + screenX,
                viewOffset.y + screenY));
    }


    /**
     * Scans the render queue in order, skipping null slots; returns the first item whose hitTest
     * accepts the world point, or null when none does.
     */
    public static RanchTimedItem findEntityAt(int screenX, int screenY) {
        Point p = new Point(viewOffset.x + screenX, viewOffset.y + screenY);
        int n = RenderQueue.queue.getSize();
        for (int i = 0; i < n; i++) {
            RanchTimedItem e = (RanchTimedItem) RenderQueue.queue.get(i);
            if (e == null) continue;
            if (e.hitTest(p)) return e;
        }
        return null;
    }


    public static RanchShop findItemAt(int screenX, int screenY) {
        return ItemLayer.findItemAt(new Point(
                viewOffset.x + screenX,
                viewOffset.y + screenY));
    }


    public static RanchAttraction findWallAltAt(int screenX, int screenY) {
        return ShopRegistry.findOverlapping(new Point(
                viewOffset.x + screenX,
                viewOffset.y + screenY));
    }


    public static RanchAttraction findDecorAt(int screenX, int screenY) {
        return ShopRegistry.findContaining(new Point(
                viewOffset.x + screenX,
                viewOffset.y + screenY));
    }


    public static boolean isWalkable(int screenX, int screenY) {
        return CountdownPanel.isHovered(new Point(
                viewOffset.x + screenX,
                viewOffset.y + screenY));
    }

    public static void init() {
        viewOffset = new Point(0, 0);
        // Starts fully opaque at 255 in MODE_OFF, which matches the target setMode picks for any
        // mode other than MODE_ON.
        displayAlpha = new EasedValue(255, 15);
        state = MODE_OFF;

        EmitterLayer.init();
        ShopRegistry.init();
        ShopList.init();
        EffectManager.init();
        // The queue is created here rather than inside a layer, so update, drawAll and the entity
        // lookups can read it once init has run.
        RenderQueue.queue = new ObjectList();
        OverlayLayer.init();
        HudScreen.initialize();
        CountdownPanel.init();
        ActorManager.init();
        ItemLayer.init();
        SpriteLayer.init();

        // Each texture range loaded here is released pair for pair in dispose, so a range added to
        // one list must be added to the other.
        TextureManager.ensureLoadedRange(8765, 493);
        TextureManager.ensureLoadedRange(1224, 23);
        TextureManager.ensureLoadedRange(1247, 20);
        TextureManager.ensureLoadedRange(1267, 20);
        TextureManager.ensureLoadedRange(1287, 20);
        TextureManager.ensureLoadedRange(1307, 20);
        TextureManager.ensureLoadedRange(3026, 20);
        TextureManager.ensureLoadedRange(3046, 20);
        TextureManager.ensureLoadedRange(3066, 20);
        TextureManager.ensureLoadedRange(3086, 20);
        TextureManager.ensureLoadedRange(3106, 20);
        TextureManager.ensureLoadedRange(3126, 20);
    }


    public static void update(int frame) {
        if (GameData.ready) {
            EmitterLayer.flush();
            ShopRegistry.updateAll(frame);
            ShopList.updateAll(frame);
            EffectManager.update(frame);

            int n = RenderQueue.queue.getSize();
            for (int i = 0; i < n; i++) {
                RanchTimedItem e = (RanchTimedItem) RenderQueue.queue.get(i);
                if (e != null) e.update(frame);
            }

            HudScreen.update(frame);
            OverlayLayer.updateOverlay(frame);
            CountdownPanel.update(frame);
            ActorManager.update(frame);
            ItemLayer.tick(frame);
            SpriteLayer.tick(frame);
        }
        // Steps outside the ready check so the fade keeps moving while game data is still loading.
        displayAlpha.step();
    }


    public static void setOrigin(Point origin) {
        viewOffset.x = origin.x;
        viewOffset.y = origin.y;
    }


    public static void setMode(int mode) {
        state = mode;
        // MODE_ON fades the two sprites drawn last in drawAll to 0; any other value, including an
        // unknown mode, fades them back to 255.
        int target = (mode == MODE_ON) ? 0 : 255;
        displayAlpha.setTarget(target);
    }


    public static boolean isOverlayHit(int screenX, int screenY) {
        return OverlayLayer.hitTest(new Point(
                viewOffset.x + screenX,
                viewOffset.y + screenY));
    }


    public static void drawAll() {
        if (GameData.ready) {
            int layerCount = 2;
            // Each layer pass draws every sublayer in the same fixed order, so later calls paint
            // over earlier ones within a pass, and pass 1 paints over all of pass 0.
            for (int layer = 0; layer < layerCount; layer++) {
                EmitterLayer.updateEmitters(layer, viewOffset);
                OverlayLayer.renderAt(layer, viewOffset);
                ShopRegistry.renderAll(layer, viewOffset);

                Point offset = viewOffset;
                for (int i = 0; i < RenderQueue.queue.getSize(); i++) {
                    RanchTimedItem e = (RanchTimedItem) RenderQueue.queue.get(i);
                    if (e != null) e.draw(layer, offset);
                }

                ShopList.renderAll(layer, viewOffset);
                ItemLayer.updateItems(layer, viewOffset);
                SpriteLayer.updateEntries(layer, viewOffset);
                CountdownPanel.drawCountdown(viewOffset);
                ActorManager.relocate(layer, viewOffset);
                EffectManager.relocate(layer, viewOffset);
            }

            // HUD elements come after both passes so they sit above the scene.
            HudScreen.draw();
            HudCounters.draw();
        }

        // Drawn even when data is not ready, using the current fade value as alpha, so the fade
        // also shows while data is loading.
        SpriteCache.drawSpriteRotated(442, 320, 192, false, 0, displayAlpha.value);
        SpriteCache.drawSpriteRotated(443, 320, 192, false, 0, displayAlpha.value);
    }


    public static void removeByType(int type) {
        // Matching items get attractionNr reset to -1 before removal, and decrementing i rechecks
        // the index the next item shifted into. With slots [2, 2, 5] and type 2, both 2s go and
        // only 5 remains.
        for (int i = 0; i < RenderQueue.queue.getSize(); i++) {
            RanchTimedItem e = (RanchTimedItem) RenderQueue.queue.get(i);
            if (e != null && e.getSlot() == type) {
                e.getInfo().attractionNr = -1;
                RenderQueue.queue.removeAt(i);
                i--;
            }
        }
        // The same type is then removed from the shop list and finished in the registry, after the
        // queue has been cleared of it.
        ShopList.removeEntries(type);
        ShopRegistry.finishItem(type);
    }


    /**
     * Mirrors init, nulling the render queue and clearing the layers; init must run again before
     * update or drawAll touch them.
     */
    public static void dispose() {
        EmitterLayer.release();
        ShopRegistry.clear();
        ShopList.clear();
        EffectManager.release();
        RenderQueue.queue = null;
        OverlayLayer.release();
        HudScreen.release();
        CountdownPanel.reset();
        ActorManager.release();
        ItemLayer.clear();
        SpriteLayer.clear();
        TextureManager.releaseSpriteRange(8765, 493);
        TextureManager.releaseSpriteRange(1224, 23);
        TextureManager.releaseSpriteRange(1247, 20);
        TextureManager.releaseSpriteRange(1267, 20);
        TextureManager.releaseSpriteRange(1287, 20);
        TextureManager.releaseSpriteRange(1307, 20);
        TextureManager.releaseSpriteRange(3026, 20);
        TextureManager.releaseSpriteRange(3046, 20);
        TextureManager.releaseSpriteRange(3066, 20);
        TextureManager.releaseSpriteRange(3086, 20);
        TextureManager.releaseSpriteRange(3106, 20);
        TextureManager.releaseSpriteRange(3126, 20);
    }


    public static void loadShapes() {
        int count = GameData.ranch.attractions.length;
        int[] ids = new int[count];
        int[] types = new int[count];
        for (int i = 0; i < count; i++) {
            // Numbers and types are copied into parallel arrays indexed like
            // GameData.ranch.attractions; the bars are laid out only after the registry holds the
            // new data.
            ids[i] = GameData.ranch.attractions[i].attractionNr;
            types[i] = GameData.ranch.attractions[i].attractionType;
        }
        ShopRegistry.load(ids, types);
        CountdownPanel.layoutBars();
    }


    public static void loadGates() {
        int count = GameData.ranch.shops.length;
        int[] ids = new int[count];
        int[] shopTypes = new int[count];
        for (int i = 0; i < count; i++) {
            // Shop numbers go to ItemLayer as slot indices and shop types as ids, paired by array
            // position.
            ids[i] = GameData.ranch.shops[i].shopNr;
            shopTypes[i] = GameData.ranch.shops[i].shopType;
        }
        ItemLayer.load(ids, shopTypes);
    }


    public static void loadZones() {
        int count = GameData.ranch.shopItems.length;
        int[] shopNrs = new int[count];
        int[] itemTypes = new int[count];
        for (int i = 0; i < count; i++) {
            // Each shop item's shop number and item type go to SpriteLayer in that order, as its
            // ids and lifespans arguments.
            shopNrs[i] = GameData.ranch.shopItems[i].shopNr;
            itemTypes[i] = GameData.ranch.shopItems[i].itemType;
        }
        SpriteLayer.load(shopNrs, itemTypes);
    }


    public static void refreshSprites() {
        ShopList.reload();
    }
}
