/*
 * Keeps one animated actor placed at (cellWidth, cellHeight), advances it on each update, draws it
 * on pass 0 only, and hit-tests points against it.
 */
package app.game.scene.layers;

import app.currency.tracking.ServiceConfig;
import app.geom.Rect2;
import app.geometry.Point;
import app.sprite.AnimatedActor;

public final class OverlayLayer {

    private static int margin = 25;
    private static boolean scaled = false;
    private static int cellWidth = 308;
    private static int cellHeight = 550;
    private static AnimatedActor overlay;

    public static void init() {
        // halve the layout values once when the flag is set
        if (!scaled) {
            scaled = true;
            if (ServiceConfig.pendingSync) {
                margin /= 2;
                cellWidth /= 2;
                cellHeight /= 2;
            }
        }

        overlay = new AnimatedActor((short) 0x3d12);
        overlay.setTransform(0x185b);
        overlay.setWorldPos(cellWidth, cellHeight);
    }

    public static void update(int delta) {
        overlay.advance(delta);
    }

    public static void draw(int pass, Point camOrigin) {
        if (pass == 0) {
            overlay.drawRotated(camOrigin, 0);
        }
    }

    /**
     * Keeps the actor; the next init replaces it.
     */
    public static void release() {}

    public static boolean isHit(Point p) {
        // Square of side 2 * margin centred on p: 50 by 50 normally, or 24 by 24 once halving
        // turns margin 25 into 12.
        Rect2 hitbox = new Rect2(p.x - margin, p.y - margin, p.x + margin, p.y + margin);
        return overlay.intersects(hitbox);
    }
}
