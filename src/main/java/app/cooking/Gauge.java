package app.cooking;

import app.game.board3.HudLayout;
import app.mathutil.StringTable;
import app.viewport2.Camera;
import app.geometry2.Point2D;
import app.collision.Rect2;

/**
 * A gauge shown as an animation whose frame reflects the current
 * level. It is only updated and drawn while it lies inside the
 * visible area around the camera.
 *
 * <h3>Static resource tables</h3>
 * <ul>
 *   <li>{@link #frameIds} / {@link #frameTints} – parallel
 *       arrays of frame ids and name string ids, looked up via
 *       {@link #frameId} / {@link #getFrameName};</li>
 *   <li>{@link #speedLevels} – a fixed table of nine values.</li>
 * </ul>
 *
 * <h3>Hover state</h3>
 * {@link #setHighlighted} sets the class-wide
 * {@link #highlighted} flag and lowers the gauge's alpha while
 * it is highlighted at level 2 or above. {@link #contains}
 * hit-tests a point against the gauge.
 */
public final class Gauge {
    // ---------------------------------------------------------------
    //  Frame-id and name tables
    // ---------------------------------------------------------------

    /** Frame ids for each gauge level. */
    public static int[] frameIds = new int[] {
        1111, 1112, 1107, 1107, 1110, 1109,
        1108, 466, 1114, 1115, 1116, 466,
        1117,
    };

    /** String ids of the name for each entry. */
    public static int[] frameTints = new int[] {
        0x170000, 0x170000, 0x170000, 0x170001, 0x170004,
        0x170003, 0x170005, 0x170000, 0x170006, 0x170007,
        0x170002, 0x170000, 0x170008,
    };

    public static final int[] speedLevels = new int[] {
        2, 3, 4, 5, 6, 8, 9, 10, 12
    };

    /** Return the frame id for the given index. */
    public static int frameId(int index) {
        // index must be 0..12, the length of frameIds; anything else throws
        // ArrayIndexOutOfBoundsException.
        return frameIds[index];
    }

    /** Resolve the localised name for the given index. */
    public static String getFrameName(int index) {
        // frameTints is parallel to frameIds, so the same 0..12 index range applies.
        return StringTable.getString(frameTints[index]);
    }

    // ---------------------------------------------------------------
    //  Hover / hit-testing state
    // ---------------------------------------------------------------

    private static boolean highlighted;
    private static int margin      = 160;

    private Rect2 bounds           = new Rect2();

    private Camera animator;

    /** Tile index (x / y) used to position the gauge. */
    private int tileX;
    private int tileY;

    /** Current level (frame index of the animation). */
    private int level              = 0;

    /**
     * Create a gauge placed at the position
     * {@link HudLayout#positionFor} gives for the coordinates.
     */
    public Gauge(int mode, int x, short y) {
        tileX       = x;
        tileY       = y;
        // The animation holds every entry of frameIds, and level selects the frame by its index.
        animator    = new Camera(frameIds);
        animator.setPosition(HudLayout.positionFor(x, y));
        animator.selectFrame(level);
        // highlighted is static, so building any gauge clears the flag for every gauge.
        highlighted = false;
    }

    /**
     * Update the animation while it intersects the visible
     * bounds; otherwise no-op.
     */
    public final void refresh(int ticks) {
        // bounds is only set by moveTo, so the animation advances only around the position last
        // passed to moveTo.
        if (animator.intersects(bounds)) {
            animator.finishTransition();
        }
    }

    /**
     * Move the visible bounds to the screen area at {@code pt}
     * (widened by {@link #margin} on each side) and draw the
     * gauge when it lies inside them.
     */
    public final void moveTo(Point2D pt) {
        bounds.left   = pt.x - margin;
        bounds.top    = pt.y - margin;
        // The visible area spans 1280 x 768 plus the margin on every side. With margin 160 that is
        // 1600 x 1088, starting 160 left of and above pt.
        bounds.right  = bounds.left + 1280 + margin * 2;
        bounds.bottom = bounds.top  + 768  + margin * 2;

        if (animator.intersects(bounds)) {
            animator.draw(pt, 0);
        }
    }

    /**
     * Toggle the highlight. Displays at reduced alpha
     * when {@code b} is true <em>and</em> the current level is
     * ≥ 2 (low-level gauges stay opaque regardless).
     */
    public final void setHighlighted(boolean b) {
        highlighted = b;
        // The alpha is worked out only here. A later setLevel does not re-apply it until
        // setHighlighted is called again.
        if (b && level >= 2) {
            animator.alpha = 128;
        } else {
            animator.alpha = 255;
        }
    }

    /** True when point {@code pt} lies inside the gauge. */
    public final boolean contains(Point2D pt) {
        return animator.contains(pt.x, pt.y);
    }

    /** Switch the gauge to the supplied level (frame index). */
    public final void setLevel(int i) {
        // Not range-checked; i is passed straight to selectFrame.
        level = i;
        animator.selectFrame(level);
    }

    /** Return the currently-active gauge level. */
    public final int getLevel() {
        return level;
    }
}
