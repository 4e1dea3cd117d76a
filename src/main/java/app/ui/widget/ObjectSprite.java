/*
 * Wraps an AnimatedActor as a touchable widget. update hit-tests touches against the actor's
 * bounds after converting them to screen space, and draw advances the actor's animation and places
 * it at the widget's position.
 */
package app.ui.widget;

import app.currency.tracking.ActionQueue;
import app.geom.Rect2;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.ui.screen.TouchTracker;

public final class ObjectSprite extends Widget {
    public AnimatedActor model;
    private boolean linked;

    /**
     * Creates the sprite without link tracking; the flag is not used.
     */
    public ObjectSprite(AnimatedActor modelIn, int x, int y, boolean flag) {
        // The widget's size comes from the actor's target position, while getOffsetWidth and
        // getOffsetHeight come from its origin position.
        super(x, y, modelIn.getTargetPos().x, modelIn.getTargetPos().y);
        model = modelIn;
        linked = false;
    }

    /**
     * Creates the sprite with link tracking.
     */
    public ObjectSprite(AnimatedActor model, int x, int y) {
        super(x, y, model.getTargetPos().x, model.getTargetPos().y);
        this.model = model;
        linked = true;
    }

    /** See {@link Widget#update()}. */
    @Override
    public final int update() {
        int result = super.update();
        // Hit tests run only when the base result is 16777214. The SpriteCache offset is
        // subtracted from the world-space bounds so they can be compared with touch coordinates.
        if (result == 16777214) {
            Rect2 bounds = model.bounds;
            if (TouchTracker.isHeldIn(bounds.left - SpriteCache.offsetX, bounds.top - SpriteCache.offsetY, bounds.right - SpriteCache.offsetX, bounds.bottom - SpriteCache.offsetY)) {
                // A hold queues action 0 and reports id 0. A swipe is checked only when there was
                // no hold, and it uses slot 1.
                if (alphas[0] != -1)
                    ActionQueue.scheduleWithDefault(alphas[0]);

                result = colors[0];
            } else if (TouchTracker.isSwipeIn(bounds.left - SpriteCache.offsetX, bounds.top - SpriteCache.offsetY,
                    bounds.right - SpriteCache.offsetX, bounds.bottom - SpriteCache.offsetY)) {
                if (alphas[1] != -1)
                    ActionQueue.scheduleWithDefault(alphas[1]);

                result = colors[1];
            }
        }

        return result;
    }

    /** See {@link Widget#draw()}. */
    @Override
    protected final void draw() {
        model.tick();
        // Adding the SpriteCache offset back reverses the conversion done in update.
        model.setWorldPos(SpriteCache.offsetX + getAbsoluteX(), SpriteCache.offsetY + getAbsoluteY());
        model.setScale(getScale());
        model.drawAtOrigin();
        super.draw();
    }

    /** See {@link Widget#getOffsetWidth()}. */
    @Override
    public final int getOffsetWidth() {
        return model.getOriginPos().x;
    }

    /** See {@link Widget#getOffsetHeight()}. */
    @Override
    public final int getOffsetHeight() {
        return model.getOriginPos().y;
    }

}
