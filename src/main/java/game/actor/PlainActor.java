/*
 * Drives a Viewport made from a sprite id as an Actor. move projects the actor through Actor.move
 * and copies the position, the shade and the 1/depth value into the viewport, and update renders
 * it.
 */
package game.actor;

import app.geom.Rect2;
import app.geometry.Point;
import app.view.camera.Viewport;

/**
 * Actor drawn with a Viewport created from a sprite id.
 */
public final class PlainActor
extends Actor
{
    private Viewport body;

    public PlainActor (int spriteId, int xMax)
    {
        this.setup(xMax);

        this.body = new Viewport(spriteId);
        // The viewport is hidden at alpha 0 until a live move supplies a shade.
        this.body.alpha = 0;
    }

    @Override
    public final Point createSprite ()
    {
        return (this.body.getPosition());
    }

    @Override
    public final Rect2 createBounds ()
    {
        return (this.body.bounds);
    }

    @Override
    public final void update ()
    {
        this.body.renderHome();
    }

    @Override
    public final void move (int frameMs, int speed)
    {
        // This runs every frame, dead or not; the position, alpha and scale updates below stop
        // once Actor.move has flagged the actor dead.
        this.body.commitSelection();
        if (this.dead == false)
        {
            super.move(frameMs, speed);
            this.body.setPosition(this.pose);
            this.body.alpha = this.shade;
            this.body.scale = this.brightness;
            
        }
    }

    @Override
    public final void deactivate (boolean strayKill)
    {
        this.body.visible = false;
    }

    @Override
    public final void resize (int screenW, int screenH)
    {
        this.body.setTarget(640, 16);
    }
}
