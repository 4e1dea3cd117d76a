/*
 * Draws the melee attack at a view-relative screen point. The state machine's behaviours set a
 * numeric state on it, and each state picks either a spawned effect or one of two flipped sprites.
 * State 4 also raises the finished flag that the cooldown waits on.
 */
package app.game.actor.ai;

import app.animation2.Timeline;
import app.font.Effects;
import app.game.logic.state.Vec2;
import app.map.tiles.CameraFollower;

public final class MeleeAttack
{
    protected MeleeContext context;

    public Timeline        startSprite;
    public Timeline hitSprite;

    public int             state;
    public boolean         finished;

    public MeleeAttack(MeleeContext context)
    {
        this.context = context;

        startSprite  = Timeline.load((short) 12839);
        // Effects are stopped on each loaded timeline so that only the explicit draw calls below
        // show them.
        startSprite.stopEffects();

        hitSprite = Timeline.load((short) 12840);
        hitSprite.stopEffects();

    }

    public final void setState(int state)
    {
        this.state = state;
        // Every state change rewinds both sprites, even the one the new state does not draw.
        startSprite.seek(0);
        hitSprite.seek(0);
        switch (state)
        {
            case 4:
                // MeleeCooldown polls this flag before it returns the machine to approach.
                finished = true;
                break;
        }
    }

    public final void tryAttack(Vec2 worldOffset)
    {
        Vec2    s=context.position;
        Vec2    player=context.target;

        // The world point and the offset are each scaled by 4 and truncated to whole units; for
        // example vecX 10*65536 gives 2621440 >> 16 = 40, and the offset's result is subtracted.
        long oX  = s.vecX * 4L >> 0;
        long oY  = s.vecY * 4L >> 0;
        long cX  = (worldOffset.vecX * 4L >> 0);
        long cY  = (worldOffset.vecY * 4L >> 0);

        int sX=(int)((oX>>16)-(cX>>16));
        int sY=(int)((oY>>16)-(cY>>16));

        // Phase 0 draws the sprites flipped, and the effects get the opposite flag.
        boolean leftHalf    = context.phase == 0;
        boolean rightHalf   = !leftHalf;
        boolean usePlayer=rightHalf;


        // The test box is 64 wide and 128 tall, centred horizontally on the anchor and extending
        // upward from it, so nothing is drawn or spawned off screen.
        if (CameraFollower.isOnScreen(sX-32,sY-128,64,128))
        {
            switch (state)
            {
                case 0:
                    Effects.spawn(285, sX, sY,usePlayer,0);
                    break;
                case 1:
                    Effects.spawn(286, sX, sY,usePlayer,0);
                    break;
                case 2:
                    Effects.spawn(287, sX, sY,usePlayer,0);
                    break;
                case 3:
                    startSprite.drawFlipped(sX, sY,leftHalf);
                    break;
                case 4:
                    hitSprite.drawFlipped(sX, sY,leftHalf);
                    break;
            }
        }
    }
}
