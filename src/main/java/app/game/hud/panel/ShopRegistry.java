package app.game.hud.panel;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.RanchAttraction;
import app.geom.Rect2;
import app.geometry.Point;
import app.ui.game.motion.ViewportController;

/**
 * Global manager for shop entries (ranch attractions/features).
 *
 * <p>ShopRegistry maintains a global registry of {@link RanchAttraction} instances
 * and provides static methods to add, find, and manage them.
 *
 * <p>Layout is generated via {@link #layoutPosition(int)} which places shops in two
 * alternating rows, advancing by the spacing every two shops.
 *
 * @see RanchAttraction for shop instance behavior
 */
public final class ShopRegistry {
    /** Point reused as the result of {@link #layoutPosition(int)}. */
    private static Point layoutOffset = null;

    /** Global registry of all shops on the field. */
    private static ObjectList registry = null;

    /**
     * Stored and pushed to every attraction through setBoosted.
     */
    private static boolean enabled = false;

    /** X of the layout position after the last shop. */
    private static int totalWidth = 0;

    /**
     * Half the side of the square tap box.
     */
    private static int hitRadius = 25;

    /**
     * X step for each pair of shops.
     */
    private static int spacing = 1200;

    /** X of shops at even positions. */
    private static int xBase = 308;

    /** X of shops at odd positions. */
    private static int yBase = 108;

    /** Y of shops at even positions. */
    private static int xAlt = 150;

    /** Y of shops at odd positions. */
    private static int yAlt = 660;

    private static boolean initialized = false;

    public static int getTotalWidth() {
        return ShopRegistry.totalWidth;
    }

    /**
     * Returns null when no shop has this index. The callers below dereference the result directly,
     * so the id must be registered.
     */
    private static RanchAttraction findById(final int shopId) {
        final int size = ShopRegistry.registry.getSize();
        int n = 0;
        while (n < size) {
            final RanchAttraction shop = (RanchAttraction) ShopRegistry.registry.get(n);
            if (shop.getIndex() == shopId) {
                return shop;
            }
            ++n;
        }
        return null;
    }

    /**
     * Returns the first match in list order.
     */
    public static RanchAttraction findAt(final Point point) {
        final int size = ShopRegistry.registry.getSize();
        final Rect2 rect2 = new Rect2(point.x - ShopRegistry.hitRadius, point.y - ShopRegistry.hitRadius, point.x + ShopRegistry.hitRadius, point.y + ShopRegistry.hitRadius);
        int n = 0;
        while (n < size) {
            final RanchAttraction ranchAttraction = (RanchAttraction) ShopRegistry.registry.get(n);
            if (ranchAttraction != null && ranchAttraction.touchesIdle(rect2)) {
                return ranchAttraction;
            }
            ++n;
        }
        return null;
    }

    /**
     * Returns the shared layoutOffset point, so the next call overwrites it; copy the result to
     * keep it. Needs init first. For index=3 (odd) the result is 108 + 1200*1 = 1308, 660; for
     * index=4 it is 308 + 2400 = 2708, 150.
     */
    public static Point layoutPosition(final int index) {
        final int parity = index % 2;
        ShopRegistry.layoutOffset.x = (parity == 0) ? ShopRegistry.xBase : ShopRegistry.yBase;
        ShopRegistry.layoutOffset.y = ((parity == 0) ? ShopRegistry.xAlt : ShopRegistry.yAlt);
        ShopRegistry.layoutOffset.x += ShopRegistry.spacing * (index / 2);
        return ShopRegistry.layoutOffset;
    }

    public static void init() {
        if (!ShopRegistry.initialized) {
            ShopRegistry.initialized = true;
            if (ServiceConfig.pendingSync) {
                ShopRegistry.hitRadius = ShopRegistry.hitRadius / 2;
                // Integer halving: 25→12, 1200→600, 308→154, 108→54, 150→75, 660→330.
                ShopRegistry.spacing = ShopRegistry.spacing / 2;
                ShopRegistry.xBase = ShopRegistry.xBase / 2;
                ShopRegistry.yBase = ShopRegistry.yBase / 2;
                ShopRegistry.xAlt = ShopRegistry.xAlt / 2;
                ShopRegistry.yAlt = ShopRegistry.yAlt / 2;
            }
        }
        ShopRegistry.registry = new ObjectList();
        ShopRegistry.layoutOffset = new Point();
        ShopRegistry.enabled = false;
    }

    public static void updateAll(final int elapsed) {
        int i = 0;
        while (i < ShopRegistry.registry.getSize()) {
            final RanchAttraction ranchAttraction = (RanchAttraction) ShopRegistry.registry.get(i);
            if (ranchAttraction != null) {
                ranchAttraction.tick(elapsed);
            }
            ++i;
        }
    }

    public static void setItem(final int shopId, final int index) {
        findById(shopId).clearSlot(index);
    }

    public static void setItemState(final int shopId, final int index, final int slot) {
        findById(shopId).setSlot(index, slot);
    }

    public static void renderAll(final int slot, final Point scroll) {
        final int size = ShopRegistry.registry.getSize();
        int n = 0;
        while (n < size) {
            final RanchAttraction ranchAttraction = (RanchAttraction) ShopRegistry.registry.get(n);
            if (ranchAttraction != null) {
                ranchAttraction.draw(slot, scroll);
            }
            ++n;
        }
    }

    public static void setEnabled(final boolean enabled) {
        ShopRegistry.enabled = enabled;
        final int size = ShopRegistry.registry.getSize();
        int n = 0;
        while (n < size) {
            final RanchAttraction ranchAttraction = (RanchAttraction) ShopRegistry.registry.get(n);
            if (ranchAttraction != null) {
                ranchAttraction.setBoosted(enabled);
            }
            ++n;
        }
    }

    public static void load(final int[] ids, final int[] types) {
        // types must be at least as long as ids; their entries are paired by index.
        ShopRegistry.registry = new ObjectList(ids.length);
        int i = 0;
        while (i < ids.length) {
            ShopRegistry.registry.add(new RanchAttraction(ids[i], types[i]));
            i = i + 1;
        }
        ViewportController.updateXRange();
        final int size = ShopRegistry.registry.getSize();
        if (size > 0) {
            // This is the layout x of the position after the last shop, e.g. 1308 for three shops.
            ShopRegistry.totalWidth = layoutPosition(size).x;
        }
        else {
            ShopRegistry.totalWidth = 0;
        }
        // updateXRange is called again after totalWidth is updated.
        ViewportController.updateXRange();
    }

    public static boolean isReady(final int index) {
        return findById(index).isAttracting();
    }

    public static boolean canAccept(final int shopId, final int index) {
        return findById(shopId).isSlotFilled(index);
    }

    public static void clear() {
        ShopRegistry.registry = null;
    }

    public static RanchAttraction findOverlapping(final Point point) {
        final int size = ShopRegistry.registry.getSize();
        final Rect2 rect2 = new Rect2(point.x - ShopRegistry.hitRadius, point.y - ShopRegistry.hitRadius, point.x + ShopRegistry.hitRadius, point.y + ShopRegistry.hitRadius);
        int n = 0;
        while (n < size) {
            final RanchAttraction ranchAttraction2 = (RanchAttraction) ShopRegistry.registry.get(n);
            if (ranchAttraction2 != null && ranchAttraction2.touchesFlyer(rect2)) {
                return ranchAttraction2;
            }
            ++n;
        }
        return null;
    }

    public static void finishItem(final int shopId) {
        findById(shopId).reset();
    }

    public static RanchAttraction findContaining(final Point point) {
        final int size = ShopRegistry.registry.getSize();
        final Rect2 rect2 = new Rect2(point.x - ShopRegistry.hitRadius, point.y - ShopRegistry.hitRadius, point.x + ShopRegistry.hitRadius, point.y + ShopRegistry.hitRadius);
        int n = 0;
        while (n < size) {
            final RanchAttraction ranchAttraction = (RanchAttraction) ShopRegistry.registry.get(n);
            if (ranchAttraction != null && ranchAttraction.touchesRight(rect2)) {
                return ranchAttraction;
            }
            ++n;
        }
        return null;
    }

    public static void resetItem(final int shopId) {
        findById(shopId).refreshReady();
    }
}
