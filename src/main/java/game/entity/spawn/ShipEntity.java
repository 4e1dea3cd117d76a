/*
 * Projects an entity onto a SpritePlayer hull of size 203 by 330 with origin 101,495: advance
 * always steps the hull's animation and, while the entity lives, copies the base projection's
 * position, alpha and scale into it; update draws it, setActive hides it and onEvent resizes it.
 */
package game.entity.spawn;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.geometry2.Point2D;

public final class ShipEntity extends Entity{
    private SpritePlayer hull;
    public ShipEntity(short objectId, int scale) {
            super.setup(scale);
            this.hull = new SpritePlayer((short)13570);
            // Alpha 0 keeps the hull unseen until the first advance assigns the projected alpha.
            this.hull.alpha = 0;
            this.hull.cullMargin = 768;
            hull.setSize(203,330);
            hull.setOrigin(101,495);
    }

    @Override
    public final Point2D newPosition() {
        return this.hull.getPosition();
    }

    @Override
    public final Rect2 newVisual() {
        return this.hull.bounds;
    }

    @Override
    public final void update() {
        this.hull.drawAtStart();
    }

    @Override
    public final void advance(int delta, int speedLevel) {
        this.hull.advance(delta);
        if (!dead) {
            super.advance(delta, speedLevel);
            this.hull.setPosition(this.position);
            this.hull.alpha = this.alpha;
            this.hull.setScale(this.delay);
        }
    }
    @Override
    public final void setActive(boolean active) {
        this.hull.visible = false;
    }

    @Override
    public final void onEvent(int i, int i1) {
        this.hull.setSize(1280, 16);
    }
}
