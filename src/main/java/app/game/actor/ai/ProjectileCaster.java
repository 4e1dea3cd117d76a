/*
 * Draws a projectile relative to a host's position, either as its own sprite in mode 0 or as the
 * shot-flight effect in mode 1. Setting a mode rewinds the sprite, and the effect id is locked in
 * the tile cache at construction.
 */
package app.game.actor.ai;

import app.animation2.Timeline;
import app.font.Effects;
import app.game.logic.state.Vec2;
import app.map.tiles.CameraFollower;
import app.render.tiles.TileCache;

public final class ProjectileCaster
{
    private static final int EFFECT_SHOT_FLY = 284;

    private int            mode;
    protected RideData host;
    public Timeline        sprite;

    public ProjectileCaster(RideData host)
    {
        this.host = host;

        sprite = Timeline.load((short) 12838);
        sprite.stopEffects();
        // The tile cache locks the same effect id that castAt spawns in mode 1.
        TileCache.lock(EFFECT_SHOT_FLY);
    }

    public final void setMode(int mode)
    {
        this.mode = mode;
        sprite.seek(0);
    }

    public final void castAt(Vec2 target)
    {
        Vec2 o = host.position;
        Vec2 s = host.size;

        // world position relative to the view, in whole pixels
        long oX = o.vecX * 4L >> 0;
        // For example, vecY 5*65536 becomes 1310720 >> 16 = 20 before the target's value is
        // subtracted.
        long oY = o.vecY * 4L >> 0;
        long cX = (target.vecX * 4L >> 0);
        long cY = (target.vecY * 4L >> 0);
        int sX = ((int)((oX >> 16) - (cX >> 16)));
        int sY = ((int)((oY >> 16) - (cY >> 16)));

        // The box is 64 by 64, centred horizontally over the anchor and above it. Any mode other
        // than 0 or 1 draws nothing.
        if (CameraFollower.isOnScreen(sX - 32, sY - 64, 64, 64))
        {
            switch (mode)
            {
                case 0:
                    sprite.draw(sX, sY);
                    break;
                case 1:
                    Effects.spawn(EFFECT_SHOT_FLY, sX, sY);
                    break;
            }
        }
    }
}
