/*
 * Static list of CarWidget objects that SpawnManager fills and empties alongside its creatures.
 * This class looks up a widget's frame index by x and lane and advances every widget's frame each
 * tick.
 */
package app.game.world.view;

import app.collections.ObjectList;
import app.game.battle.CarWidget;

public final class ObjectRegistry {
    public static ObjectList objects;
    static boolean ready;

    /**
     * Returns -1 when nothing matches. The loop stops once result is non-negative, so a match with
     * a negative frame index does not end the scan.
     */
    public static int findObjectId(int x, int y) {
        int result = -1;
        for (int i = 0; i < objects.getSize() && result < 0; i++) {
            CarWidget widget = (CarWidget) objects.get(i);
            if (widget != null && widget.getX() == x && widget.getLane() == y) {
                result = widget.getFrameIndex();
            }
        }

        return result;
    }

    public static void updateObjects(int delta) {
        for (int i = 0; i < objects.getSize(); i++) {
            CarWidget widget = (CarWidget) objects.get(i);
            if (widget != null) {
                widget.updateFrame(delta);
            }
        }
    }
}
