/*
 * Static slots shared with PathFollower.advance: the walker, the shifted wall probe, the bounce
 * ghost, the walls, the hit point and the heading.
 */
package app.game.state2;

import app.geometry.Point;
import app.geometry.heading.AimVector;

public final class PathState {
    static AimVector walker;
    static AimVector probe;
    static AimVector[] walls;
    static AimVector ghost;
    static int hitCount;
    static Point hitPoint;
    static int heading;
}
