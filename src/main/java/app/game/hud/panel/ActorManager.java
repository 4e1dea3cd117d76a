/*
 * Keeps a shared list of RanchRoamer actors. init creates an empty list, and the first call also
 * halves radius when ServiceConfig.pendingSync is set. update adds at most one roamer per check
 * interval until a count set by the lot id is reached, then moves and animates each roamer and
 * removes finished ones. findAt and relocate read the same list. init must run before the other
 * calls, and release sets the list to null.
 */
package app.game.hud.panel;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.GameData;
import app.game.ranch.RanchRoamer;
import app.geometry.Point;

public final class ActorManager {
    /**
     * Halved by the first init call when ServiceConfig.pendingSync is set, e.g. 25 becomes 12 by
     * integer division.
     */
    private static int radius;

    private static boolean radiusHalved;

    private static int checkInterval;

    /**
     * Starts at 0, so the first update runs the spawn check; after that the check runs at most
     * once per checkInterval seconds.
     */
    private static long nextCheckTime;

    private static ObjectList actors;

    static {
        radius = 25;

        radiusHalved = false;

        checkInterval = 2;
    }

    public static RanchRoamer findAt(Point point) {
        int size = ActorManager.actors.getSize();

        RanchRoamer roamer;

        for (int i = 0; i < size; i++) {
            roamer = (RanchRoamer) ActorManager.actors.get(i);

            // Only roamers still in frame set 0 can be hit; the first match in list order wins,
            // and null means none matched.
            if (roamer != null && roamer.sprite.containsPoint(point) && roamer.sprite.frameSetIndex == 0) {
                return roamer;
            }
        }

        roamer = null;

        return roamer;
    }

    public static void init() {
        if (!radiusHalved) {
            radiusHalved = true;

            if (ServiceConfig.pendingSync) {
                radius /= 2;
            }
        }
        ActorManager.actors = new ObjectList();
    }

    public static void update(int delta) {
        long now = CurrencyTracker.getElapsedSeconds();

        if (now > ActorManager.nextCheckTime) {
            ActorManager.nextCheckTime = (now + ActorManager.checkInterval);

            // Target count from the lot id, e.g. lotId 0 gives 1/2+2 = 2 roamers and lotId 3 gives
            // 4/2+2 = 4.
            int target = (GameData.ranch.lot.lotId + 1) / 2 + 2;

            if (GameData.ready) {
                if (ActorManager.actors.getSize() < target) {
                    ActorManager.actors.add(new RanchRoamer());
                }
            }
        }

        for (int idx = 0; idx < ActorManager.actors.getSize(); ++idx) {
            RanchRoamer roamer = (RanchRoamer) ActorManager.actors.get(idx);

            if (roamer != null) {
                roamer.sprite.setWorldPos(roamer.speed, roamer.sizes[roamer.facing]);

                roamer.sprite.advance(delta);
            }

            // Roamers in frame set 0 are kept; any roamer in another frame set is removed once
            // that set finishes.
            if (roamer.sprite.frameSetIndex == 0 || !roamer.sprite.frameSet.isFinished()) {
                continue;
            }

            // The post-decrement makes the next pass re-read this index, which now holds the
            // element that followed the removed one.
            ActorManager.actors.removeAt(idx--);
        }
    }

    public static void relocate(int facing, Point target) {
        int size = ActorManager.actors.getSize();

        for (int idx = 0; idx < size; ++idx) {
            RanchRoamer roamer = (RanchRoamer) ActorManager.actors.get(idx);

            if (roamer != null) {
                if (roamer.facing == facing) {
                    // Bounds are a 640 by 384 area at the target, widened by margin on each side;
                    // e.g. margin 10 at (100,50) gives 90,40 to 750,474.
                    roamer.bounds.left = target.x - RanchRoamer.margin;

                    roamer.bounds.top = target.y - RanchRoamer.margin;

                    roamer.bounds.right = (roamer.bounds.left + 640 + RanchRoamer.margin * 2);

                    roamer.bounds.bottom = roamer.bounds.top + 384 + RanchRoamer.margin * 2;

                    if (roamer.sprite.intersects(roamer.bounds)) {
                        roamer.sprite.drawRotated(target, 0);
                    }
                }
                // The position is set on every non-null roamer, not only on those with the
                // matching facing.
                roamer.position = target;
            }
        }
    }

    public static void release() {
        ActorManager.actors = null;
    }
}
