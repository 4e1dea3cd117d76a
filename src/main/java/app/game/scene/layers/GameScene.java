/*
 * Owns the shared camera origin and fade value and drives the layer classes through one lifecycle.
 * init creates the shared state, each layer and the sprite ranges; update and draw run per frame;
 * release tears the same pieces down. Each *At query adds the caller's offset to camOrigin and
 * asks one layer what lies at that world point. Layers advance and draw only while Config.isLoaded
 * is true, but the fade steps and its two sprites draw regardless. init must run first, since
 * camOrigin, fade and DrawQueue.entries are created there.
 */
package app.game.scene.layers;

import app.anim.curve.EasedValue;
import app.collections.ObjectList;
import app.currency.tracking.HudCounters;
import app.geometry.Point;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.zoo.building.Config;
import app.zoo.building.DrawItem;
import app.zoo.building.Entity;
import app.zoo.building.ZooAttraction;
import app.zoo.building.ZooLotView;
import app.zoo.building.ZooShop;

public final class GameScene {

    /**
     * Camera position in world coordinates, passed to every layer draw. setOrigin copies the
     * coordinates in, so the caller's Point is not kept.
     */
    private static Point camOrigin;

    // Mode values accepted by setMode.
    public static int MODE_OFF = 0;
    public static int MODE_ON = 1;

    /**
     * Starts at 255 (1 * 255, with 15 as the second argument). setMode targets 0 for MODE_ON and
     * 255 otherwise, update steps it once per call, and draw passes its value to the two final
     * sprites.
     */
    private static EasedValue fade;
    private static int mode;

    /**
     * Also resets camOrigin to (0, 0) and mode to MODE_OFF, and gives DrawQueue a fresh empty
     * list. Each sprite range loaded below is freed in release with the same start and count, so
     * keep both lists in step.
     */
    public static void init() {
        camOrigin = new Point(0, 0);
        fade = new EasedValue(1 * 255, 15);
        mode = MODE_OFF;
        MinimapPanel.init();
        ZooLayout.initialize();
        ZooShopRegistry.initialize();
        EffectPool.init();
        DrawQueue.entries = new ObjectList();
        OverlayLayer.init();
        GameScreen.init();
        TimerHud.init();
        EntityPool.init();
        SpawnLayer.init();
        ItemLayer.init();

        // register sprite id ranges
        TextureManager.ensureLoadedRange(0x1877, 0x2af);
        TextureManager.ensureLoadedRange(0x4c8, 0x17);
        TextureManager.ensureLoadedRange(0x4df, 0x14);
        TextureManager.ensureLoadedRange(0x4f3, 0x14);
        TextureManager.ensureLoadedRange(0x507, 0x14);
        TextureManager.ensureLoadedRange(0x51b, 0x14);
        TextureManager.ensureLoadedRange(0xbd2, 0x14);
        TextureManager.ensureLoadedRange(0xbe6, 0x14);
        TextureManager.ensureLoadedRange(0xbfa, 0x14);
        TextureManager.ensureLoadedRange(0xc0e, 0x14);
        TextureManager.ensureLoadedRange(0xc22, 0x14);
        TextureManager.ensureLoadedRange(0xc36, 0x14);
    }

    public static void setOrigin(Point p) {
        camOrigin.x = p.x;
        camOrigin.y = p.y;
    }

    public static void setMode(int newMode) {
        mode = newMode;
        // MODE_ON fades toward 0, and any other value, unknown ones included, fades toward 255.
        // mode is stored as given without a check.
        int outTarget = (mode == MODE_ON) ? 0 * 255 : 1 * 255;
        fade.setTarget(outTarget);
    }

    /**
     * Every *At helper builds its world point the same way: with origin (100, 40), offset (5, 5)
     * queries world point (105, 45).
     */
    public static ZooAttraction layerTwoAt(int dx, int dy) {
        return ZooLayout.findContaining(new Point(camOrigin.x + dx, camOrigin.y + dy));
    }

    public static ZooAttraction layerTwoCAt(int dx, int dy) {
        return ZooLayout.findCovering(new Point(camOrigin.x + dx, camOrigin.y + dy));
    }

    public static Entity layerThreeAt(int dx, int dy) {
        return EntityPool.findAt(new Point(camOrigin.x + dx, camOrigin.y + dy));
    }

    public static ZooShop layerSevenAt(int dx, int dy) {
        return SpawnLayer.findSpawnAt(new Point(camOrigin.x + dx, camOrigin.y + dy));
    }

    public static ZooLotView layerOneAt(int dx, int dy) {
        return ZooShopRegistry.findAt(new Point(camOrigin.x + dx, camOrigin.y + dy));
    }

    public static boolean isWalkableAt(int dx, int dy) {
        return TimerHud.isHit(new Point(camOrigin.x + dx, camOrigin.y + dy));
    }

    public static boolean isSolidAt(int dx, int dy) {
        return OverlayLayer.isHit(new Point(camOrigin.x + dx, camOrigin.y + dy));
    }

    public static ZooAttraction layerOneBAt(int dx, int dy) {
        return ZooLayout.findOverlapping(new Point(camOrigin.x + dx, camOrigin.y + dy));
    }

    /**
     * Scans in list order and skips null slots, so when entries overlap the earliest one in
     * DrawQueue wins. Returns null when none intersects the point.
     */
    public static DrawItem findEntityAt(int dx, int dy) {
        Point p = new Point(camOrigin.x + dx, camOrigin.y + dy);
        DrawItem found = null;
        int count = DrawQueue.entries.getSize();
        for (int i = 0; i < count; i++) {
            DrawItem e = (DrawItem) DrawQueue.entries.get(i);
            if (e != null && e.intersects(p)) {
                found = e;
                break;
            }
        }
        return found;
    }

    public static void removeEntities(int type) {
        for (int i = 0; i < DrawQueue.entries.getSize(); i++) {
            DrawItem e = (DrawItem) DrawQueue.entries.get(i);
            if (e != null && e.getType() == type) {
                e.getAttraction().attractionNr = -1;
                // After removeAt the next entry shifts into slot i, so i-- makes the loop examine
                // it, and the size is re-read each pass as the list shrinks. Adjacent matches at 3
                // and 4 are therefore both removed.
                DrawQueue.entries.removeAt(i);
                i--;
            }
        }
        ZooShopRegistry.removeLot(type);
        ZooLayout.release(type);
    }

    public static void refreshSprites() {
        ZooShopRegistry.reload();
    }

    public static void rebuildLayerOne() {
        // Copies each attraction's number and type into parallel arrays at the same index;
        // rebuildLayerTwo and rebuildLayerThree do the same for shops and shop items.
        // TimerHud.layout runs after ZooLayout.load.
        int[] attractionNrs = new int[Config.zoo.attractions.length];
        int[] attractionTypes = new int[Config.zoo.attractions.length];
        for (int i = 0; i < attractionNrs.length; i++) {
            attractionNrs[i] = Config.zoo.attractions[i].attractionNr;
            attractionTypes[i] = Config.zoo.attractions[i].attractionType;
        }
        ZooLayout.load(attractionNrs, attractionTypes);
        TimerHud.layout();
    }

    public static void rebuildLayerTwo() {
        int[] shopNrs = new int[Config.zoo.shops.length];
        int[] shopTypes = new int[Config.zoo.shops.length];
        for (int i = 0; i < shopNrs.length; i++) {
            shopNrs[i] = Config.zoo.shops[i].shopNr;
            shopTypes[i] = Config.zoo.shops[i].shopType;
        }
        SpawnLayer.load(shopNrs, shopTypes);
    }

    public static void rebuildLayerThree() {
        int[] shopNrs = new int[Config.zoo.shopItems.length];
        int[] itemTypes = new int[Config.zoo.shopItems.length];
        for (int i = 0; i < shopNrs.length; i++) {
            shopNrs[i] = Config.zoo.shopItems[i].shopNr;
            itemTypes[i] = Config.zoo.shopItems[i].itemType;
        }
        ItemLayer.load(shopNrs, itemTypes);
    }

    public static void update(int delta) {
        if (Config.isLoaded) {
            MinimapPanel.noop();
            ZooLayout.updateAll(delta);
            ZooShopRegistry.update(delta);
            EffectPool.update(delta);
            int count = DrawQueue.entries.getSize();
            for (int i = 0; i < count; i++) {
                DrawItem e = (DrawItem) DrawQueue.entries.get(i);
                if (e != null) {
                    e.update(delta);
                }
            }
            GameScreen.update(delta);
            OverlayLayer.update(delta);
            TimerHud.update(delta);
            EntityPool.update(delta);
            SpawnLayer.update(delta);
            ItemLayer.update(delta);
        }
        fade.step();
    }

    public static void draw() {
        if (Config.isLoaded) {
            // Each of the two passes calls every layer in the same order with the pass number.
            // MinimapPanel and OverlayLayer draw only on pass 0, and GameScreen and HudCounters
            // draw once after both passes.
            for (int pass = 0; pass < 2; pass++) {
                MinimapPanel.draw(pass, camOrigin);
                OverlayLayer.draw(pass, camOrigin);
                ZooLayout.drawAll(pass, camOrigin);
                {
                    Point v = camOrigin;
                    for (int i = 0; i < DrawQueue.entries.getSize(); i++) {
                        DrawItem e = (DrawItem) DrawQueue.entries.get(i);
                        if (e != null) {
                            e.render(pass, v);
                        }
                    }
                }
                ZooShopRegistry.render(pass, camOrigin);
                SpawnLayer.draw(pass, camOrigin);
                ItemLayer.draw(pass, camOrigin);
                TimerHud.draw(camOrigin);
                EntityPool.setPosition(pass, camOrigin);
                EffectPool.setPosition(pass, camOrigin);
            }
            GameScreen.draw();
            HudCounters.draw();
        }

        // Drawn even when the config is not loaded, at (320, 192), with fade.value as the last
        // argument.
        SpriteCache.drawSpriteRotated(0x1ba, 320, 192, false, 0, fade.value);
        SpriteCache.drawSpriteRotated(0x1bb, 320, 192, false, 0, fade.value);
    }

    public static void release() {
        MinimapPanel.release();
        ZooLayout.clear();
        ZooShopRegistry.release();
        EffectPool.release();
        // With the list nulled, update or draw under a loaded config throws until init runs again.
        DrawQueue.entries = null;
        OverlayLayer.release();
        GameScreen.release();
        TimerHud.release();
        EntityPool.release();
        SpawnLayer.release();
        ItemLayer.release();

        TextureManager.releaseSpriteRange(0x1877, 0x2af);
        TextureManager.releaseSpriteRange(0x4c8, 0x17);
        TextureManager.releaseSpriteRange(0x4df, 0x14);
        TextureManager.releaseSpriteRange(0x4f3, 0x14);
        TextureManager.releaseSpriteRange(0x507, 0x14);
        TextureManager.releaseSpriteRange(0x51b, 0x14);
        TextureManager.releaseSpriteRange(0xbd2, 0x14);
        TextureManager.releaseSpriteRange(0xbe6, 0x14);
        TextureManager.releaseSpriteRange(0xbfa, 0x14);
        TextureManager.releaseSpriteRange(0xc0e, 0x14);
        TextureManager.releaseSpriteRange(0xc22, 0x14);
        TextureManager.releaseSpriteRange(0xc36, 0x14);
    }
}
