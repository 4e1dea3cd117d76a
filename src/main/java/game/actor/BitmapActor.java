/*
 * Wraps a caller-built SpriteAnimator as an Actor. setup places it at the start depth, and each
 * move ticks the animation and then, while the actor is alive, copies the projected pose, the
 * shade and the 1/depth scale value onto the sprite.
 */
package game.actor;

import app.geom.Rect2;
import app.geometry.Point;
import app.sprite.SpriteAnimator;

/**
 * Actor drawn with a SpriteAnimator supplied by the caller.
 */
public final class BitmapActor
extends Actor
{
    private SpriteAnimator sprite;

    public BitmapActor (SpriteAnimator anim, int xMax)
    {
        this.setup(xMax);

        this.sprite = anim;
        // Alpha starts at 0, so the sprite stays unseen until the first live move sets it from
        // shade.
        this.sprite.alpha = 0;
        this.sprite.setSize(64, 64);
    }

    @Override
    public final Point createSprite ()
    {
        return (this.sprite.getPosition());
    }

    @Override
    public final Rect2 createBounds ()
    {
        return (this.sprite.bounds);
    }

    @Override
    public final void update ()
    {
        this.sprite.draw();
    }

    @Override
    public final void move (int frameMs, int speed)
    {
        // The animation ticks even after death; only the projection below stops.
        this.sprite.tick(frameMs);
        if (this.dead == false)
        {
            super.move(frameMs, speed);
            this.sprite.moveTo(this.pose);
            this.sprite.alpha = this.shade;
            this.sprite.scale = this.brightness;
        }
    }

    @Override
    public final void deactivate (boolean strayKill)
    {
        this.sprite.visible = false;
    }

    @Override
    public final void resize (int screenW, int screenH)
    {
        // This fixed 640 by 16 size is the one ActorManager requests for type 9.
        this.sprite.setSize(640, 16);
    }
}
