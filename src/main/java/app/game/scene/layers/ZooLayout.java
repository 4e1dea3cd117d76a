package app.game.scene.layers;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.geom.Rect2;
import app.geometry.Point;
import app.view.scroll.CameraScroller;
import app.zoo.building.ZooAttraction;

/**
 * The collection of shop actors added to the layout in the current view.
 */

public final class ZooLayout {

    private static ObjectList entities;

    private static boolean initialized = false;

    private static int hitRadius = 25;

    private static int spacingX = 1200;

    private static int originEvenX = 308;

    private static int originOddX = 108;

    private static int originEvenY = 150;

    private static int originOddY = 660;

    /**
     * The x position of the slot after the last loaded entity.
     */

    private static int firstX;

    private static Point scratch;

    /**
     * Whether this layer is currently enabled.
     */

    private static boolean enabled;

    /**
     * @return The x position of the slot after the last loaded entity.
     */

    public static int getFirstX() {
        return firstX;
    }

    /**
     * Find the first zoo entity with the given type identifier.
     *
     * @param type The zoo entity type identifier to find.
     * @return The located zoo entity, or null if this couldn't be found.
     */

    private static ZooAttraction findByType(int type) {
        // Returns null when no entity has the type. setPhase, setPosition, isActive, hasFlag,
        // activate and release call straight through it, so the type must be loaded.
        ObjectList list = entities;
        int count = list.getSize();
        ZooAttraction view = null;
        for (int index = 0; index < count; ++index) {
            ZooAttraction shop = (ZooAttraction) list.get(index);
            if (shop.getZooIndex() == type) {
                view = shop;
                break;
            }
        }
        return view;
    }

    /**
     * Locate the first entity overlapping the area around the given point.
     *
     * @param point The point around which to find an intersection.
     * @return The first overlapping entity, or null.
     */

    public static ZooAttraction findOverlapping(Point point) {
        ObjectList list = entities;
        int count = list.getSize();
        // The hit box reaches 25 on each side of the point, or 12 when halved. The first entity in
        // list order wins, not the one drawn on top.
        Rect2 rect = new Rect2(point.x - hitRadius, point.y - hitRadius,
                point.x + hitRadius, point.y + hitRadius);
        ZooAttraction overlapping = null;
        for (int index = 0; index < count; ++index) {
            ZooAttraction entity = (ZooAttraction) list.get(index);
            if (entity != null && entity.isNearDrink(rect)) {
                overlapping = entity;
                break;
            }
        }
        return overlapping;
    }

    /**
     * Locate the first entity covering the area around the given point.
     *
     * @param point The point around which to find an intersection.
     * @return The first covering entity, or null.
     */

    public static ZooAttraction findCovering(Point point) {
        ObjectList list = entities;
        int count = list.getSize();
        Rect2 rect = new Rect2(point.x - hitRadius, point.y - hitRadius,
                point.x + hitRadius, point.y + hitRadius);
        ZooAttraction overlapping = null;
        for (int index = 0; index < count; ++index) {
            ZooAttraction entity = (ZooAttraction) list.get(index);
            // Same search as findOverlapping, tested with covers.
            if (entity != null && entity.isNearFeed(rect)) {
                overlapping = entity;
                break;
            }
        }
        return overlapping;
    }

    /**
     * @param renderTarget The point to test.
     * @return The first entity containing the area around the point, or null.
     */

    public static ZooAttraction findContaining(Point renderTarget) {
        ObjectList list = entities;
        int count = list.getSize();
        // hit area around the point
        Rect2 hitArea = new Rect2(renderTarget.x - hitRadius, renderTarget.y - hitRadius,
                renderTarget.x + hitRadius, renderTarget.y + hitRadius);
        ZooAttraction paperDoll = null;
        for (int index = 0; index < count; ++index) {
            ZooAttraction entity = (ZooAttraction) list.get(index);
            // Same search, tested with contains.
            if (entity != null && entity.isHit(hitArea)) {
                paperDoll = entity;
                break;
            }
        }
        return paperDoll;
    }

    /**
     * Initialize the current game layout view.
     */

    public static void initialize() {
        if (!initialized) {
            initialized = true;
            // Runs once, so repeated initialize calls don't halve again: 25 becomes 12, 1200
            // becomes 600, and 660 becomes 330.
            if (ServiceConfig.pendingSync) {
                hitRadius /= 2;
                spacingX /= 2;
                originEvenX /= 2;
                originOddX /= 2;
                originEvenY /= 2;
                originOddY /= 2;
            }
        }
        // Each call drops all entities, replaces the scratch point and resets enabled.
        entities = new ObjectList();
        scratch = new Point();
        enabled = false;
    }

    /**
     * Update all of the entities managed by this layer.
     *
     * @param elapsed The elapsed time since the last update.
     */

    public static void updateAll(int elapsed) {
        for (int index = 0; index < entities.getSize(); ++index) {
            ZooAttraction entity = (ZooAttraction) entities.get(index);
            if (entity != null) {
                entity.update(elapsed);
            }
        }
    }

    /**
     * Sets the phase of the entity with the given type identifier.
     *
     * @param type  The entity's type identifier.
     * @param phase The new phase.
     */

    public static void setPhase(int type, int phase) {
        findByType(type).clearSlot(phase);
    }

    /**
     * Set the position for the zoo entity with the given type identifier.
     *
     * @param type The entities unique type identifier.
     * @param originX The horizontal origin for the entity.
     * @param originY The vertical origin for the entity.
     */

    public static void setPosition(int type, int originX, int originY) {
        findByType(type).setSlot(originX, originY);
    }

    /**
     * Draw all of the zoo entities currently being tracked by this layer.
     *
     * @param index  The side being drawn.
     * @param origin The origin point for drawing the entities.
     */

    public static void drawAll(int index, Point origin) {
        ObjectList list = entities;
        int count = list.getSize();
        for (int i = 0; i < count; ++i) {
            ZooAttraction paperDoll = (ZooAttraction) list.get(i);
            if (paperDoll != null) {
                paperDoll.render(index, origin);
            }
        }
    }

    /**
     * Enable or disable entities managed by this layer.
     *
     * @param flag Whether the shop layer should be rendered by the view.
     */

    public static void setEnabled(boolean flag) {
        // The flag is stored and pushed to every current entity. Entities loaded later don't
        // receive it here.
        enabled = flag;
        ObjectList list = entities;
        int count = list.getSize();
        for (int i = 0; i < count; ++i) {
            ZooAttraction paperDoll = (ZooAttraction) list.get(i);
            if (paperDoll != null) {
                paperDoll.setHungry(flag);
            }
        }
    }


    /**
     * Loads one entity per pair of values and records the x position of the next free slot.
     *
     * @param sources    The first value of each entity.
     * @param subSources The second value of each entity.
     */

    public static void load(int sources[], int subSources[]) {
        // subSources must be at least as long as sources.
        entities = new ObjectList(sources.length);
        for (int index = 0; index < sources.length; ++index) {
            int source = sources[index];
            int subSource = subSources[index];
            entities.add(new ZooAttraction(source, subSource));
        }
        CameraScroller.alignBottom();
        ObjectList list = entities;
        int count = list.getSize();
        if (count > 0) {
            // Slots are counted from 0, so slot count is the one after the last entity. Three
            // entities give slot 3, at x 108 + 1200 = 1308.
            Point currentPos = positionOf(count);
            firstX = currentPos.x;
        } else {
            firstX = 0;
        }
        CameraScroller.alignBottom();
    }

    /**
     * @param zooDetailIndex The unique type identifier for the target shop actor.
     * @return Whether the entity with the specified Id is active in the current state.
     */

    public static boolean isActive(int zooDetailIndex) {
        return findByType(zooDetailIndex).isActive();
    }

    /**
     * @param lotId   The unique identifier for the shop to check.
     * @param testBit The subIds type to test.
     * @return Whether the entity with the given Id has the flag bit set in its shop flags.
     */

    public static boolean hasFlag(int lotId, int testBit) {
        return findByType(lotId).isSlotOccupied(testBit);
    }

    /**
     * Activates the entity with the given type identifier.
     *
     * @param lotId The entity's type identifier.
     */

    public static void activate(int lotId) {
        findByType(lotId).checkCompleted();
    }

    /**
     * Prepare the shop layer for garbage collection.
     */

    public static void clear() {
        // After this, every method that reads entities fails until initialize or load runs again.
        entities = null;
    }

    /**
     * Releases the entity with the given type identifier.
     *
     * @param subSource The entity's type identifier.
     */

    public static void release(int subSource) {
        ZooAttraction entity = findByType(subSource);
        entity.reset();
    }

    /**
     * The world position of a slot, used to determine spawn positions for the entities.
     *
     * @param slotIndex The slot index.
     * @return A shared point holding the position.
     */

    public static Point positionOf(int slotIndex) {
        // Even slots lie on one row and odd slots on the other, and each pair moves spacingX to
        // the right. Slot 4 is at (2708, 150) and slot 5 at (2508, 660).
        scratch.x = slotIndex % 2 == 0 ? originEvenX : originOddX;
        scratch.y = slotIndex % 2 == 0 ? originEvenY : originOddY;
        scratch.x += spacingX * (slotIndex / 2);
        // Returns the shared scratch point, which the next call overwrites, so copy it to keep it.
        // initialize must run first, or scratch is null.
        return scratch;
    }

}
