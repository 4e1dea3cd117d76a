/*
 * Draws the sweep attack: its state picks one of several spawned effects or its own sprite, and
 * the anchor is converted to view-relative pixels and culled by a 128 by 128 box. Setting a state
 * rewinds the sprite, and state 3 raises the active flag that SweepStrike waits on.
 */
package app.game.actor.ai;

import app.animation2.Timeline;
import app.font.Effects;
import app.game.logic.state.Vec2;
import app.map.tiles.CameraFollower;
import app.render.tiles.TileCache;

public final class SweepAttack
{
    protected SweepContext context;

    public Timeline        sprite;
    public int             state;
    public boolean         active;

    public SweepAttack(SweepContext context)
    {
        this.context = context;

        sprite = Timeline.load((short) 12842);
        sprite.stopEffects();

        // The id locked here is the same effect that state 4 spawns.
        TileCache.lock(290);
    }

    public final void setState(int state)
    {
        this.state = state;
        sprite.seek(0);

        switch (state)
        {
            case 3:
                // SweepStrike returns to idle only while this flag is false, so it stays in strike
                // once state 3 has set it.
                active = true;
                break;
        }
    }

    public final void drawAttack(Vec2 projectionOffset)
    {
        Vec2 pos   = context.position;
        Vec2 pOff  = context.target;

        // Each coordinate is scaled by 4 and truncated; for example vecX 8*65536 gives 32 before
        // the offset's value is subtracted.
        long oX = pos.vecX * 4L >> 0;
        long oY = pos.vecY * 4L >> 0;
        long cX = projectionOffset.vecX * 4L >> 0;
        long cY = projectionOffset.vecY * 4L >> 0;

        int sX = ((int)((oX >> 16) - (cX >> 16)));
        int sY = ((int)((oY >> 16) - (cY >> 16)));

        // The box is twice the width and height used by the melee and swarm casters, centred
        // horizontally on the anchor and above it.
        if (CameraFollower.isOnScreen(sX - 64, sY - 128, 128, 128))
        {
            switch (state)
            {
                case 0:
                    Effects.spawn(291, sX, sY);
                    break;
                case 1:
                    Effects.spawn(292, sX, sY);
                    break;
                case 2:
                    Effects.spawn(293, sX, sY);
                    break;
                case 3:
                    sprite.draw(sX, sY);
                    break;
                case 4:
                    Effects.spawn(290, sX, sY);
                    break;
            }
        }
    }
}
