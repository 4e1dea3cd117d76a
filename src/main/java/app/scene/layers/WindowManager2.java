/*
 * Spawns door sprites over time up to a cap that depends on the stage, then places and animates
 * them each update and removes the finished ones. findAt returns the first door on frame 0 under a
 * point. reposition sets view bounds for doors with a given index and draws those in view. init
 * must run before the other methods, and release nulls the list.
 */
package app.scene.layers;

import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.geom2.Vector2i;
import app.zoo.lot.DoorSprite;
import app.zoo.lot.Game;
import ItemList.ObjectList;

public final class WindowManager2 {
    private static long nextCheckTime;
    private static ObjectList windows;
    private static int baseSize = 25;
    private static boolean initialized;
    private static int margin = 2;

    public static DoorSprite findAt(Vector2i point) {
        int count = windows.getSize();

        for(int i = 0; i < count; ++i) {
            DoorSprite door = (DoorSprite)windows.get(i);
            // Only doors still on frame 0 count, and the first match in list order is returned.
            if (door != null && (door.sprite.containsPoint(point) && door.sprite.currentIndex == 0)) {
                return door;
            }
        }
        return null;
    }

    public static void init() {
        if (!initialized) {
            initialized = true;
            if(ServerConfig.tutorialDone){
                baseSize /= 2;
            }
        }
        windows = new ObjectList();
    }

    public static void update(int delta) {
        long now = CurrencyLedger.getElapsedSeconds();
        // At most one door is added per check, and checks happen when more than margin seconds
        // have passed. nextCheckTime starts at 0, so the first update checks.
        if (now > nextCheckTime) {
            nextCheckTime = now + margin;
            // For example, stage 0 caps doors at 2, stages 3 and 4 at 4, and stage 5 at 5.
            int maxDoors = (Game.gameData.progress.stage + 1) / 2 + 2;
            if (Game.running && windows.getSize() < maxDoors) {
                windows.add(new DoorSprite());
            }
        }

        for(int i = 0; i < windows.getSize(); ++i) {
            DoorSprite door = (DoorSprite)windows.get(i);
            if (door != null) {
                door.sprite.setPosition(door.x, door.positions[door.index]);
                door.sprite.advance(delta);
            }

            // a door is dropped once it has left frame 0 and its animation is over
            if (door.sprite.currentIndex != 0 && door.sprite.animation.isFinished()) {
                // The post-decrement keeps the element that shifts into slot i from being skipped.
                windows.removeAt(i--);
            }
        }

    }

    public static void reposition(int doorIndex, Vector2i pos) {
        int count = windows.getSize();

        for(int i = 0; i < count; ++i) {
            DoorSprite door = (DoorSprite)windows.get(i);
            if (door != null) {
                if (door.index == doorIndex) {
                    // The bounds are the 1280×768 screen at pos, grown by DoorSprite.margin on
                    // every side. Only a matching door whose sprite meets these bounds is drawn.
                    door.bounds.left = pos.x - DoorSprite.margin;
                    door.bounds.top = pos.y - DoorSprite.margin;
                    door.bounds.right = door.bounds.left + 1280 + DoorSprite.margin * 2;
                    door.bounds.bottom = door.bounds.top + 768 + DoorSprite.margin * 2;
                    if (door.sprite.intersects(door.bounds)) {
                        door.sprite.drawLayers(pos, 0);
                    }
                }

                // Every door records the last point, not only the one whose index matches.
                door.lastPoint = pos;
            }
        }

    }

    public static void release() {
        windows = null;
    }
}
