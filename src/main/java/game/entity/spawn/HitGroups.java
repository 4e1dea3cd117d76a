/*
 * Static slots for two widths and two Camera regions, labelled A and B.
 */
package game.entity.spawn;

import app.viewport2.Camera;

public final class HitGroups {
    public static int widthA;
    public static Camera gridA;
    public static int widthB;
    public static Camera gridB;
}
