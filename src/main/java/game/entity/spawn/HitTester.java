package game.entity.spawn;

import app.economy.ServiceConfig;
import app.viewport2.Camera;

/**
 * HitTester — point queries against two regions; always false for guests.
 * 
 * Public API (contract):
 * HitTester.checkCollisionA(int, int) — query against group A
 * HitTester.checkCollisionB(int, int) — query against group B
 */
public final class HitTester {

    public static Camera collisionA;
    public static Camera collisionB;

    /**
     * For guests this returns false without touching collisionA, so that field may be null then.
     */
    public static boolean checkCollisionA(int centerX, int centerY) {
        return !ServiceConfig.guest && collisionA.contains(centerX, centerY);
    }

    public static boolean checkCollisionB(int centerX, int centerY) {
        // Same guest rule as group A; collisionB is not read for guests.
        return !ServiceConfig.guest && collisionB.contains(centerX, centerY);
    }
}
