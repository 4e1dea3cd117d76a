/*
 * Coordinates the gameplay scene's sub-systems through static state. init creates each layer,
 * update advances them each tick, render draws them in two passes, and release tears them down.
 * Sub-system calls in update and render are skipped until GameContext.ready is set, but the fade
 * still advances and both fog overlays are drawn on every call. Point queries add caller offsets
 * to the shared view origin and ask one layer each, and the load methods copy layout definitions
 * into parallel arrays for the layers.
 */
package app.ranch.buildings;

import app.core.game.AttractionState;
import app.core.game.GameContext;
import app.core.game.RanchAnimal;
import app.core.game.RanchAttraction;
import app.core.game.RanchLot;
import app.core.game.RanchShop;
import app.core.state.RenderQueue;
import ItemList.ObjectList;
import game.fog.FogGrid;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.interpolation.Interpolator;

/**
 * Core world controller for the gameplay scene.
 *
 * Owns render order, sub-system lifecycle, point queries relative to the
 * view origin, and loading of the layout definitions into the layers.
 */
public final class GameWorld {
    /**
     * Mode values for setMode: ON sets the fade target to 0, and any other value, OFF included,
     * sets it to 255.
     */
    public static int OFF = 0;
    public static int ON = 1;
    /**
     * Passed by reference to every layer during render, and setOrigin copies into it so that
     * reference stays current. It is null until init runs, so a query or render before init throws
     * NullPointerException.
     */
    private static Vector2i viewOrigin;
    /**
     * Its current value is the alpha for both fog draws in render, and update moves it one step
     * per call toward the target that setMode chose.
     */
    private static Interpolator fadeColor;
    private static int mode;

    /**
     * Each query maps an offset into world space by adding it to viewOrigin: with origin (100,
     * 40), offsets (5, 7) look at (105, 47).
     */
    public static AttractionState getMarkerAt(int dx, int dy) {
        return WidgetList.findWidgetAt(new Vector2i(viewOrigin.x + dx, viewOrigin.y + dy));
    }

    /**
     * Returns the first animal in list order whose hit test accepts the point, so of two
     * overlapping animals the earlier one wins. Null slots are skipped, and null is returned when
     * nothing is hit.
     */
    public static RanchAnimal findObjectAt(int dx, int dy) {
        Vector2i point = new Vector2i(viewOrigin.x + dx, viewOrigin.y + dy);
        int count = WorldObjects.objects.getSize();

        for(int i = 0; i < count; ++i) {
            RanchAnimal animal = (RanchAnimal)WorldObjects.objects.get(i);
            if (animal != null && animal.isHit(point)) {
                return animal;
            }
        }

        return null;
    }

    public static RanchAttraction getItemAt(int dx, int dy) {
        return BuildingRegistry.findIntersecting(new Vector2i(viewOrigin.x + dx, viewOrigin.y + dy));
    }

    public static void flush() {
        BuildingManager.loadAll();
    }

    /**
     * Must run before any other method here. release removes the same twelve effect id and count
     * pairs that are added below.
     */
    public static void init() {
        viewOrigin = new Vector2i(0, 0);
        fadeColor = new Interpolator(255, 15);
        mode = OFF;
        WeatherLayer.initWeather();
        BuildingRegistry.initLayout();
        BuildingManager.init();
        SpriteList.initialize();
        WorldObjects.objects = new ObjectList();
        HudLayer.initHud();
        HudScreen.initialize();
        StatusBar.initialize();
        WidgetList.initialize();
        TileLayer.initCells();
        SpriteLayer.initSprites();
        Effects.add(8765, 493);
        Effects.add(1224, 23);
        Effects.add(1247, 20);
        Effects.add(1267, 20);
        Effects.add(1287, 20);
        Effects.add(1307, 20);
        Effects.add(3026, 20);
        Effects.add(3046, 20);
        Effects.add(3066, 20);
        Effects.add(3086, 20);
        Effects.add(3106, 20);
        Effects.add(3126, 20);
    }

    public static void update(int ticks) {
        if (GameContext.ready) {
            WeatherLayer.reset();
            BuildingRegistry.updateAll(ticks);
            BuildingManager.updateAll(ticks);
            SpriteList.update(ticks);

            int count = WorldObjects.objects.getSize();
            for(int i = 0; i < count; ++i) {
                RanchAnimal animal = (RanchAnimal)WorldObjects.objects.get(i);
                if (animal != null) {
                    animal.update(ticks);
                }
            }

            HudScreen.updateFrame(ticks);
            HudLayer.setState(ticks);
            StatusBar.update(ticks);
            WidgetList.update(ticks);
            TileLayer.updateCells(ticks);
            SpriteLayer.updateSprites(ticks);
        }

        // Sits outside the ready check, so a fade started through setMode keeps moving while the
        // world is not ready.
        fadeColor.advance();
    }

    public static void render() {
        if (GameContext.ready) {
            // Two passes, layer 0 then layer 1, each calling every sub-system with the same
            // origin. HudScreen and the render queue run only once, after both passes.
            for(int layer = 0; layer < 2; ++layer) {
                WeatherLayer.updateWeather(layer, viewOrigin);
                HudLayer.drawPanel(layer, viewOrigin);
                BuildingRegistry.propagateTouch(layer, viewOrigin);
                Vector2i origin = viewOrigin;

                for(int i = 0; i < WorldObjects.objects.getSize(); ++i) {
                    RanchAnimal animal = (RanchAnimal)WorldObjects.objects.get(i);
                    if (animal != null) {
                        animal.draw(layer, origin);
                    }
                }

                BuildingManager.touchAll(layer, viewOrigin);
                TileLayer.drawCells(layer, viewOrigin);
                SpriteLayer.drawSprites(layer, viewOrigin);
                StatusBar.drawTooltip(viewOrigin);
                WidgetList.placeWidgets(layer, viewOrigin);
                SpriteList.dispatchPointer(layer, viewOrigin);
            }

            HudScreen.draw();
            RenderQueue.flush();
        }

        // Drawn whether or not the world is ready, using the current fade value as alpha.
        FogGrid.drawWithSize(442, 640, 384, false, 0, fadeColor.value);
        FogGrid.drawWithSize(443, 640, 384, false, 0, fadeColor.value);
    }

    /**
     * Copies the coordinates instead of keeping the argument, so later changes to point do not
     * move the view.
     */
    public static void setOrigin(Vector2i point) {
        viewOrigin.x = point.x;
        viewOrigin.y = point.y;
    }

    public static void release() {
        WeatherLayer.release();
        BuildingRegistry.release();
        BuildingManager.clear();
        SpriteList.release();
        WorldObjects.objects = null;
        HudLayer.release();
        HudScreen.release();
        StatusBar.clear();
        WidgetList.release();
        TileLayer.release();
        SpriteLayer.release();
        Effects.remove(8765, 493);
        Effects.remove(1224, 23);
        Effects.remove(1247, 20);
        Effects.remove(1267, 20);
        Effects.remove(1287, 20);
        Effects.remove(1307, 20);
        Effects.remove(3026, 20);
        Effects.remove(3046, 20);
        Effects.remove(3066, 20);
        Effects.remove(3086, 20);
        Effects.remove(3106, 20);
        Effects.remove(3126, 20);
    }

    /**
     * Removes every animal with this spawn id, first setting its data's spawnId to all bits set. i
     * is stepped back after removeAt so the element shifted into slot i is checked as well. The
     * building manager and registry are then given the same id.
     */
    public static void removeObjects(int id) {
        for(int i = 0; i < WorldObjects.objects.getSize(); ++i) {
            RanchAnimal animal = (RanchAnimal)WorldObjects.objects.get(i);
            if (animal != null && animal.getSpawnId() == id) {
                animal.getData().spawnId = 0xFFFFFFFF;
                WorldObjects.objects.removeAt(i);
                --i;
            }
        }

        BuildingManager.remove(id);
        BuildingRegistry.collect(id);
    }

    /**
     * Records the mode and retargets the fade, and update then moves fadeColor toward the new
     * target step by step.
     */
    public static void setMode(int mode) {
        GameWorld.mode = mode;
        int alpha = mode == ON ? 0 : 255;
        GameWorld.fadeColor.setTarget(alpha);
    }

    public static RanchAttraction getSpriteAt(int dx, int dy) {
        return BuildingRegistry.findAt(new Vector2i(viewOrigin.x + dx, viewOrigin.y + dy));
    }

    public static RanchLot getTileAt(int dx, int dy) {
        return BuildingManager.findAt(new Vector2i(viewOrigin.x + dx, viewOrigin.y + dy));
    }

    public static RanchShop getBlockAt(int dx, int dy) {
        return TileLayer.getCellAt(new Vector2i(viewOrigin.x + dx, viewOrigin.y + dy));
    }

    public static boolean hasObjectAt(int dx, int dy) {
        return StatusBar.isHovered(new Vector2i(viewOrigin.x + dx, viewOrigin.y + dy));
    }

    public static boolean isBlockedAt(int dx, int dy) {
        return HudLayer.hitTest(new Vector2i(viewOrigin.x + dx, viewOrigin.y + dy));
    }

    public static RanchAttraction getLinkAt(int dx, int dy) {
        return BuildingRegistry.findNear(new Vector2i(viewOrigin.x + dx, viewOrigin.y + dy));
    }

    /**
     * Copies each building definition's id and stage into parallel arrays, so index i in both
     * comes from the same definition, then lays out the status bar. GameContext.layout must
     * already be loaded.
     */
    public static void loadTileSet() {
        int[] ids = new int[GameContext.layout.buildingDefs.length];
        int[] stages = new int[GameContext.layout.buildingDefs.length];

        for(int i = 0; i < ids.length; ++i) {
            ids[i] = GameContext.layout.buildingDefs[i].id;
            stages[i] = GameContext.layout.buildingDefs[i].stage;
        }

        BuildingRegistry.init(ids, stages);
        StatusBar.layout();
    }

    public static void loadEffects() {
        int[] stages = new int[GameContext.layout.cellDefs.length];
        int[] ids = new int[GameContext.layout.cellDefs.length];

        for(int i = 0; i < stages.length; ++i) {
            stages[i] = GameContext.layout.cellDefs[i].stage;
            ids[i] = GameContext.layout.cellDefs[i].id;
        }

        // Unlike the other loaders, loadCells takes stages before ids, so keep this argument
        // order.
        TileLayer.loadCells(stages, ids);
    }

    public static void loadSprites() {
        int[] ids = new int[GameContext.layout.spriteDefs.length];
        int[] values = new int[GameContext.layout.spriteDefs.length];

        for(int i = 0; i < ids.length; ++i) {
            ids[i] = GameContext.layout.spriteDefs[i].id;
            values[i] = GameContext.layout.spriteDefs[i].value;
        }

        SpriteLayer.loadSprites(ids, values);
    }
}
