/*
 * An animated tile figure whose motion comes entirely from eased values. setup creates every tween
 * and picks the frame strip, so it must run before any other instance method. spawn and
 * setPosition retarget the position tween. update steps the tweens each frame and runs a small
 * state machine: once the tile reaches its horizontal target, it waits out a delay and then
 * unwinds the angle. draw stacks the frames at the eased position plus a lift offset. The three
 * static sprite ids are shared by every instance and are overwritten on each setup call.
 */
package app.scene.entity;

import app.anim.curve.EasedPoint;
import app.anim.curve.EasedValue;
import app.currency.tracking.ServiceConfig;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import synth.envelope.EnvelopeGenerator;

public final class Actor
{
    private EasedValue bodyTween;
    private EasedValue alphaTween;
    private EasedValue angleTween;
    private EasedValue flashTween;
    private EasedPoint offsetTween;
    private EasedPoint positionTween;
    /**
     * Advanced by the frame delta; its currentLevel is added to the rotation passed to every draw
     * call.
     */
    private EnvelopeGenerator ticker;
    /**
     * Sprite ids drawn top to bottom; setup gives it 2, 3 or 4 entries.
     */
    private int[] frames;
    /**
     * The single sprite drawn instead of frames once the angle passes 180.
     */
    private int frameBase;
    private boolean highlighted;
    private boolean flashing;
    /**
     * 0 after setup, 1 while travelling to a spawn target, 2 while counting down delay and then
     * unwinding the angle.
     */
    private int state;
    private int delay;
    /**
     * Static, so the last actor set up decides it for all actors; draw paints it behind the
     * frames.
     */
    private static int spriteId;
    private static int shadowId;
    private static int flashId;
    /**
     * Indexed by ServiceConfig.state in setup, so that value must be 0 to 2.
     */
    private static int[] idleFrames = { 536, 538, 537 };
    private static int[] hitFrames = { 532, 530, 528 };
    private static int[] deadFrames = { 531, 529, 527 };

    public static void init()
    {
    }

    public final void update(int delta)
    {
        bodyTween.step();
        alphaTween.step();
        positionTween.step();
        ticker.advance(delta);
        offsetTween.step();
        flashTween.step();
        // Since isBusy includes highlighted, a tile that is moving or selected is lifted by 3
        // right and 3 up; an idle tile settles back to zero offset.
        if (isBusy())
        {
            offsetTween.setTargets(3, -3);
        }
        else if (!highlighted)
        {
            offsetTween.setTargets(0, 0);
        }
        switch (state)
        {
            case 1:
                // Only x is compared, so state 2 can begin while y is still easing.
                if (positionTween.getTarget().x == positionTween.getCurrent().x)
                {
                    if (angleTween.target != 0)
                    {
                        angleTween.setTarget(0);
                    }
                    state = 2;
                }
                break;
            case 2:
                // delay counts update calls, not milliseconds: a delay of 15 keeps the angle at
                // 360 for 15 frames after arrival.
                if (delay > 0)
                {
                    delay--;
                }
                else
                {
                    angleTween.step();
                }
                break;
        }
    }

    public final void setPosition(int x, int y)
    {
        positionTween.setTargets(x, y);
    }

    /**
     * Setting state 1 makes update watch for arrival before the angle unwind starts.
     */
    public final void spawn(int x, int y, int delay)
    {
        setPosition(x, y);
        this.delay = delay;
        state = 1;
    }

    public final void setup(int delay, int offset0, int offset1, int slotA,
                            int slotB, int slotC, int slotD)
    {
        bodyTween = new EasedValue(0, 15);
        // The angle starts a full turn away from its rest value of 0, which state 1 targets.
        angleTween = new EasedValue(360, 30);
        alphaTween = new EasedValue(0, 8);
        positionTween = new EasedPoint(offset0, offset1, 15);
        ticker = new EnvelopeGenerator(20);
        offsetTween = new EasedPoint(0, 0, 10);
        flashTween = new EasedValue(0, 15);
        spriteId = idleFrames[ServiceConfig.state];
        shadowId = hitFrames[ServiceConfig.state];
        flashId = deadFrames[ServiceConfig.state];
        this.delay = delay;
        // Alpha starts at 0 and eases toward 255, so new actors fade in.
        alphaTween.setTarget(255);
        highlighted = false;
        flashing = false;
        state = 0;
        // A value of -1 marks an unused slot. slotD alone at -1 gives three frames, and any other
        // case, including slotC -1 with slotD set, takes four.
        if (slotC == -1 && slotD == -1)
        {
            frames = new int[2];
            frames[0] = slotA;
            frames[1] = slotB;
            frameBase = 545;
        }
        else if (slotD == -1)
        {
            frames = new int[3];
            frames[0] = slotA;
            frames[1] = slotB;
            frames[2] = slotC;
            frameBase = 546;
        }
        else
        {
            frames = new int[4];
            frames[0] = slotA;
            frames[1] = slotB;
            frames[2] = slotC;
            frames[3] = slotD;
            frameBase = 547;
        }
    }

    public final void setHighlighted(boolean highlighted)
    {
        if (highlighted)
        {
            offsetTween.setTargets(3, -3);
        }
        else
        {
            offsetTween.setTargets(0, 0);
        }
        this.highlighted = highlighted;
    }
    
    public final boolean isFlashing()
    {
        return flashing;
    }

    public final void draw()
    {
        int ox = positionTween.getCurrent().x + offsetTween.getCurrent().x;
        int oy = positionTween.getCurrent().y + offsetTween.getCurrent().y;
        // The angle is folded into a 0 to 65536 rotation value that returns to 65536 at both 0 and
        // 360. For example, 90 gives 65536 - 32768 = 32768, 180 gives 0, 270 gives 90 * 65536 /
        // 180 = 32768, and 360 gives 65536.
        int angle = angleTween.value;
        int[] spriteIds = frames;
        // Past half a turn only the single frameBase sprite is drawn.
        if (angle <= 180)
        {
            angle = 65536 - angle * 65536 / 180;
        }
        else
        {
            spriteIds = new int[] { frameBase };
            angle -= 180;
            angle = angle * 65536 / 180;
        }
        // The shared spriteId is drawn at the raw tween position, without the lift offset, 32
        // pixels right.
        SpriteCache.drawSpriteColored(spriteId, positionTween.getCurrent().x +
                32, positionTween.getCurrent().y, false, 0, alphaTween.value,
                angle + ticker.currentLevel, 65536);
        // Every frame is spaced by the first frame's height, so strips assume equal-height frames.
        int spriteHeight = TextureManager.getHeight(spriteIds[0]);
        for (int i = 0; i < spriteIds.length; i++)
        {
            SpriteCache.drawSpriteColored(spriteIds[i], ox + 32, oy, false, 0,
                    alphaTween.value, angle + ticker.currentLevel, 65536);
            oy += spriteHeight;
        }
    }

    public final void setFlashing(boolean flashing)
    {
        if (flashing)
        {
            flashTween.setTarget(255);
        }
        else
        {
            flashTween.setTarget(0);
        }
        this.flashing = flashing;
    }
    
    public final boolean isBusy()
    {
        // Draw order and the lift offset both depend on this.
        return highlighted || positionTween.isMoving();
    }
}
