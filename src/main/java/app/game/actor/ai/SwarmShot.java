/*
 * Draws the swarm shot at a view-relative screen point: in mode 0 it draws the sprite, flipped
 * when the actor faces direction 0, and in mode 1 it spawns the effect locked at construction.
 * Setting a mode rewinds the sprite.
 */
package app.game.actor.ai;

import app.animation2.Timeline;
import app.font.Effects;
import app.game.logic.state.Vec2;
import app.map.tiles.CameraFollower;
import app.render.tiles.TileCache;

public final class SwarmShot
{
    protected SwarmContext context;

    public Timeline        sprite;
    public int             mode;

    public SwarmShot(SwarmContext context)
    {
        this.context = context;

        sprite = Timeline.load((short) 12841);
        sprite.stopEffects();

        TileCache.lock(289);
    }

    public final void setMode(int mode)
    {
        this.mode = mode;
        sprite.seek(0);
    }

    public final void castAt(Vec2 projection)
    {
        boolean inverted = false;
        Vec2 actorPos = context.position;

        // Same conversion as the other casters: times 4, then >> 16 per value, so 3*65536 gives 12
        // before the projection's value is subtracted.
        long oX = actorPos.vecX * 4L >> 0;
        long oY = actorPos.vecY * 4L >> 0;
        long cX = projection.vecX * 4L >> 0;
        long cY = projection.vecY * 4L >> 0;

        int sX = ((int)((oX >> 16) - (cX >> 16)));
        int sY = ((int)((oY >> 16) - (cY >> 16)));

        // The facing test and the drawing only happen inside the 64 by 64 box above the anchor.
        if (CameraFollower.isOnScreen(sX - 32, sY - 64, 64, 64))
        {
            inverted=this.context.direction==0;

            switch (mode)
            {
                case 0:
                    sprite.drawFlipped(sX, sY,inverted);
                    break;
                case 1:
                    Effects.spawn(289, sX, sY);
                    break;
            }
        }
    }
}
