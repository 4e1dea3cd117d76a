/*
 * Keeps a static pool of bird actors. update adds at most one actor per spawn period while the
 * world runs, with a cap set by the zoo level, then animates every actor and drops those whose
 * animation has ended. updateBounds draws the actors facing one direction, and findActorAt
 * hit-tests them. init must run first, since it creates the list that every method reads.
 */
package app.scene.overlay;

import app.collections2.ObjectList;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.zoo.attraction.BirdSprite;
import app.zoo.attraction.GameWorld;

public final class ActorPool {

    private static ObjectList actors;
    private static int maxDistance = 25;
    private static long nextSpawnTime;
    private static boolean initialized = false;
    private static int spawnInterval = 2;

    /**
     * Returns the first actor in list order whose sprite covers the point while still on frame 0,
     * so actors that are already animating are never hit; null when none match.
     */
    public static BirdSprite findActorAt(Point2D point) {
        int size = actors.getSize();
        for (int i = 0; i < size; i++) {
            BirdSprite actor = (BirdSprite) actors.get(i);
            boolean matches = false;
            if (actor != null
                    && (actor.sprite.containsPoint(point)
                            && actor.sprite.currentFrame == 0)) {
                matches = true;
            }
            if (matches) {
                return actor;
            }
        }
        return null;
    }

    public static void init() {
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.paused) {
                maxDistance /= 2;
            }
        }
        actors = new ObjectList();
    }

    public static void update(int deltaTime) {
        long now = CurrencyTracker.playTimeSeconds();
        // The comparison is strict, so the next spawn waits until the clock has passed now plus
        // spawnInterval.
        if (now > nextSpawnTime) {
            nextSpawnTime = now + spawnInterval;
            // The cap grows by one every two levels: level index 0 allows 2 actors, indexes 1 and
            // 2 allow 3, and indexes 3 and 4 allow 4.
            int maxActors = (GameWorld.zoo.zooState.levelIndex + 1) / 2 + 2;
            if (GameWorld.running && actors.getSize() < maxActors) {
                actors.add(new BirdSprite());
            }
        }

        for (int i = 0; i < actors.getSize(); i++) {
            BirdSprite actor = (BirdSprite) actors.get(i);
            boolean finished = false;
            if (actor != null) {
                actor.sprite.setPosition(actor.startX, actor.sizes[actor.direction]);
                actor.sprite.advance(deltaTime);
            }
            // an actor past its first frame whose animation has ended is dropped
            if (actor.sprite.currentFrame != 0 && actor.sprite.frames.isFinished()) {
                finished = true;
            }
            if (finished) {
                // The post-decrement keeps i on the element that shifted into this slot, so that
                // element is not skipped.
                actors.removeAt(i--);
            }
        }
    }

    public static void updateBounds(int direction, Point2D point) {
        int size = actors.getSize();
        for (int i = 0; i < size; i++) {
            BirdSprite actor = (BirdSprite) actors.get(i);
            if (actor != null) {
                if (actor.direction == direction) {
                    // The box runs from the point minus maxWidth across a 1280 by 768 area widened
                    // by maxWidth on each side; with point (100, 50) and maxWidth 40 it spans (60,
                    // 10) to (1420, 858).
                    actor.bounds.left = point.x - BirdSprite.maxWidth;
                    actor.bounds.top = point.y - BirdSprite.maxWidth;
                    actor.bounds.right = actor.bounds.left + 1280 + BirdSprite.maxWidth * 2;
                    actor.bounds.bottom = actor.bounds.top + 768 + BirdSprite.maxWidth * 2;
                    if (actor.sprite.intersects(actor.bounds)) {
                        actor.sprite.draw(point, 0);
                    }
                }
                actor.position = point;
            }
        }
    }

    public static void release() {
        ActorPool.actors = null;
    }
}
