package app.game.hud.panel;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.GameData;
import app.game.ranch.RanchLotView;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.AnimalInfo;
import app.ellatec.soap.NestSlot;
import app.ellatec.soap.RanchState;

/**
 * Global manager for the ranch lot views.
 *
 * <p>ShopList keeps all lot views behind a single static interface. It maintains
 * a registry of {@link RanchLotView} instances and provides queries for finding entries
 * by click position, managing their lifecycles, and rendering them with proper depth
 * sorting.
 *
 * <p>The manager uses periodic bubble-sort to keep entries ordered by screen Y position
 * for correct depth-based rendering (sprites lower on screen render in front).
 *
 * @see RanchLotView for individual ranch objects
 */
public final class ShopList {
    /** Registry of all ranch objects placed on the layout. */
    private static ObjectList entries;

    /** Frame counter incremented each update; triggers sort after every 3 frames. */
    private static int tickCounter;

    /** Tap detection radius for clicking on ranch objects. */
    private static int clickRadius;

    /** How often to re-sort entries (every N frames). */
    private static int sortInterval;

    /**
     * Keeps the clickRadius halving to the first init; later inits only reset the list.
     */
    private static boolean initialized;

    static {
        ShopList.clickRadius = 25;
        ShopList.sortInterval = 3;
        ShopList.initialized = false;
    }

    /**
     * Returns the first entry matching both id and type, or null.
     */
    public static RanchLotView findEntry(int id, int type) {
        int size = ShopList.entries.getSize();
        int n = 0;
        while (n < size) {
            RanchLotView entry = (RanchLotView) ShopList.entries.get(n);
            if (entry != null && entry.getId() == id) {
                if (entry.getType() != type) {
                    ++n;
                    continue;
                }
                return entry;
            }
            ++n;
        }
        return null;
    }

    /** Returns the topmost entry near the point, searching from the last drawn one. */
    public static RanchLotView findEntryAt(Point p) {
        // The tap box is 50x50 with radius 25, or 24x24 when the radius is halved to 12.
        int size = ShopList.entries.getSize();
        Rect2 r = new Rect2(p.x - ShopList.clickRadius, p.y - ShopList.clickRadius, p.x + ShopList.clickRadius, p.y + ShopList.clickRadius);
        int n = size - 1;
        while (n >= 0) {
            RanchLotView e = (RanchLotView) ShopList.entries.get(n);
            if (e != null && e.isVisible(r)) {
                return e;
            }
            --n;
        }
        return null;
    }

    public static void init() {
        if (!ShopList.initialized) {
            ShopList.initialized = true;
            if (ServiceConfig.pendingSync) {
                ShopList.clickRadius = ShopList.clickRadius / 2;
            }
        }
        ShopList.entries = new ObjectList();
        ShopList.tickCounter = 0;
    }

    public static void updateAll(int delta) {
        int i = 0;
        while (i < ShopList.entries.getSize()) {
            RanchLotView e = (RanchLotView) ShopList.entries.get(i);
            if (e != null) {
                e.update(delta);
            }
            ++i;
        }
        // Re-sorting every third update keeps depth order without sorting each frame.
        ShopList.tickCounter++;
        if (ShopList.tickCounter >= ShopList.sortInterval) {
            ShopList.tickCounter = 0;
            int n = ShopList.entries.getSize();
            // Bubble sort by sprite y; each pass ends at the last swap.
            while (true) {
                // The strict < leaves entries with equal y in their current order. A pass with no
                // swap ends the sort and the update.
                int lastSwap = 0;
                for (int j = 1; j < n; j++) {
                    RanchLotView previous = (RanchLotView) ShopList.entries.get(j - 1);
                    RanchLotView current = (RanchLotView) ShopList.entries.get(j);
                    if (current.getSpritePosition().y < previous.getSpritePosition().y) {
                        ShopList.entries.set(j - 1, current);
                        ShopList.entries.set(j, previous);
                        lastSwap = j;
                    }
                }
                if (lastSwap <= 0) {
                    return;
                }
                n = lastSwap;
            }
        }
    }

    /**
     * Drawn in list order, so after sorting, entries lower on screen are drawn later, in front.
     */
    public static void renderAll(int slot, Point scroll) {
        int size = ShopList.entries.getSize();
        int n = 0;
        while (n < size) {
            RanchLotView e = (RanchLotView) ShopList.entries.get(n);
            if (e != null) {
                e.draw(slot, scroll);
            }
            ++n;
        }
    }

    public static void add(NestSlot slot) {
        ShopList.entries.add(new RanchLotView(slot));
    }

    public static void clear() {
        // After this, init or reload must run before any other method.
        ShopList.entries = null;
    }

    /**
     * Removes the saved animals whose floorNr is id, then every list entry with that id.
     */
    public static void removeEntries(int id) {
        RanchState state = GameData.getRanch();
        ObjectList kept = new ObjectList(state.animals.length - 1);
        NestSlot[] animals = state.animals;
        int n = 0;
        while (n < animals.length) {
            if (animals[n].attractionNr != id) {
                kept.add(animals[n]);
            }
            ++n;
        }
        state.animals = new NestSlot[kept.getSize()];
        n = 0;
        while (n < state.animals.length) {
            state.animals[n] = (NestSlot) kept.get(n);
            ++n;
        }
        int index = 0;
        while (index < ShopList.entries.getSize()) {
            RanchLotView e = (RanchLotView) ShopList.entries.get(index);
            if (e != null && e.getId() == id) {
                // The index is not advanced, so the element shifted into this place is checked
                // next.
                ShopList.entries.removeAt(index);
            } else {
                ++index;
            }
        }
    }

    public static void reload() {
        // Entries are built in saved order and stay unsorted until the next sort in updateAll.
        ShopList.entries = new ObjectList(GameData.ranch.animals.length);
        int i = 0;
        while (i < GameData.ranch.animals.length) {
            ShopList.entries.add(new RanchLotView(GameData.ranch.animals[i]));
            ++i;
        }
    }

    /**
     * Only the first entry whose id and type match is finished.
     */
    public static void completeEntry(final int id) {
        final AnimalInfo animalInfo = GameData.findNextUpgrade(id);
        int n = 0;
        while (n < ShopList.entries.getSize()) {
            final RanchLotView e = (RanchLotView) ShopList.entries.get(n);
            if (e != null && e.getId() == id && e.getType() == animalInfo.type) {
                e.finishConstruction();
                break;
            }
            ++n;
        }
    }
}
