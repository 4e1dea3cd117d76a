/*
 * Drives an AnimationPlayer from the base depth projection: advance steps the animation every
 * frame, then, while alive, sets its position, alpha and scale; update draws it, setActive hides
 * it and onEvent resizes it.
 */
package game.entity.spawn;

import app.animation.AnimationPlayer;
import app.collision.Rect2;
import app.geometry2.Point2D;

public final class SpriteEntity extends Entity{
    private AnimationPlayer sprite;
    public SpriteEntity(AnimationPlayer sprite, int scale) {
        super.setup(scale);
        this.sprite = sprite;
        // Alpha 0 hides the sprite until the first advance; the 128 by 127 size holds unless
        // onEvent replaces it with 1280 by 16.
        this.sprite.alpha = 0;
        this.sprite.setSize(128, 127);
    }
    @Override
    public final Point2D newPosition() {
        return this.sprite.getPosition();
    }

    @Override
    public final Rect2 newVisual() {
        return this.sprite.bounds;
    }

    @Override
    public final void update() {
        sprite.drawAtOrigin();
    }

    @Override
    public final void advance(int delta, int speedLevel) {
        this.sprite.advance(delta);
        if (!dead) {
            super.advance(delta, speedLevel);
            this.sprite.setPosition(this.position);
            this.sprite.alpha = this.alpha;
            this.sprite.scale = this.delay;
        }
    }
    @Override
    public final void setActive(boolean active) {
        sprite.visible = false;
    }

    @Override
    public final void onEvent(int i, int i1) {
        sprite.setSize(1280, 16);
    }
}
