/*
 * Binds an entity to a Camera body: advance finishes the camera's pending transition every frame
 * and, while the entity lives, runs the base depth projection and copies position, alpha and scale
 * into it; update draws it.
 */
package game.entity.spawn;

import app.collision.Rect2;
import app.geometry2.Point2D;
import app.viewport2.Camera;

public final class BulletEntity extends Entity{
    private Camera body;
    public BulletEntity(int objectId, int scale) {
            super.setup(scale);
            this.body = new Camera(objectId);
            this.body.alpha = 0;
    }
    @Override
    public final Point2D newPosition() {
        return this.body.getFocus();
    }

    @Override
    public final Rect2 newVisual() {
        return this.body.bounds;
    }

    @Override
    public final void update() {
        this.body.drawAtOrigin();
    }

    /**
     * Example with lane 0 at depth 8448 and speed level 0: x lands at 640, y at 311 is raised to
     * the unpaused horizon 318, alpha becomes 31 and scale 3878.
     */
    @Override
    public final void advance(int delta, int speedLevel) {
        this.body.finishTransition();
        if (!dead) {
            super.advance(delta, speedLevel);
            this.body.setFocus(this.position);
            this.body.alpha = this.alpha;
            this.body.scale = this.delay;
        }
    }
    @Override
    public final void setActive(boolean active) {
        this.body.enabled = false;
    }

    @Override
    public final void onEvent(int i, int i1) {
        this.body.setFrameSize(1280, 16);
    }
}
