package app.game.scene.path;

import app.geom2.Vector2i;
import b.a.a.d.p.polar.PolarPoint;

/**
 * Shared state of the path walk in {@link MoveController}.
 */
public final class PathState {
    /** Segments the walk can hit. */
    static PolarPoint[] segments;
    /** Segment currently being walked. */
    static PolarPoint currentSegment;
    /** Hit segment shifted out along its normal. */
    static PolarPoint nextSegment;
    /** Segment reflected off the nearest hit. */
    static PolarPoint spareSegment;
    /** Walk phase, reset at the start of each walk. */
    static int phase;
    /** Current heading angle (degrees). */
    static int heading;
    /** Nearest collision point found. */
    static Vector2i cursor;
}
