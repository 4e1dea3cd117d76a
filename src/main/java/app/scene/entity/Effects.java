/*
 * Static background effects. setup halves the position tables once when pendingSync is set, then
 * builds two burst animations and a particle system. update drifts the particle emitter across the
 * area and advances every animation. drawAll paints two fixed sprites and then the effects. setup
 * must run before update or drawAll, because it creates the objects both use.
 */
package app.scene.entity;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;

public final class Effects
{
    private static Point viewport;
    private static AnimatedActor dustBurst;
    private static AnimatedActor sparkBurst;
    private static SpriteAnimator particleSystem;
    private static int stage;
    private static int[] burstOffsetsX = {
            308, 448
    };
    private static int[] burstOffsetsY = {
            636, 662
    };
    private static int[] viewportSizes = {
            528, 1100
    };
    /**
     * Halving happens at most once, even if setup runs for several stages.
     */
    private static boolean downscaled = false;

    public static void init()
    {
    }

    public static void setup(int stageIndex)
    {
        if (!downscaled)
        {
            downscaled = true;
            if (ServiceConfig.pendingSync)
            {
                for (int i = 0; i < burstOffsetsX.length; i++)
                {
                    burstOffsetsX[i] /= 2;
                }
                for (int i = 0; i < burstOffsetsY.length; i++)
                {
                    burstOffsetsY[i] /= 2;
                }
                for (int i = 0; i < viewportSizes.length; i++)
                {
                    viewportSizes[i] /= 2;
                }
            }
        }
        stage = stageIndex;
        sparkBurst = new AnimatedActor((short)12923);
        dustBurst = new AnimatedActor(
                (short)12924);
        particleSystem = new SpriteAnimator(
                new AnimationClip(2879,
                        7, 12, true),
                false);
        // Each table holds one burst's x and y: the X table positions sparkBurst and the Y table
        // positions dustBurst.
        sparkBurst.setWorldPos(burstOffsetsX[0], burstOffsetsX[1]);
        dustBurst.setWorldPos(burstOffsetsY[0], burstOffsetsY[1]);
        // The emitter position starts at viewportSizes and is moved by update.
        viewport = new Point(viewportSizes[0],
                viewportSizes[1]);
    }

    public static void drawAll()
    {
        SpriteCache.drawSprite(539, 320, 192);
        SpriteCache.drawSprite(540, 320, 192);
        sparkBurst.drawAtOrigin();
        dustBurst.drawAtOrigin();
        particleSystem.draw();
    }

    public static void update(int delta)
    {
        // Each update moves the emitter 0–5 right and 0–5 up.
        viewport.x += MersenneTwister.nextRange(0, 5);
        viewport.y -= MersenneTwister.nextRange(0, 5);
        // Above the top edge it can stay for many frames; a reset happens only when a 0 is drawn.
        if (viewport.y < 0)
        {
            int chance = MersenneTwister.nextRange(0, 100);
            if (chance == 0)
            {
                int delta2 = MersenneTwister.nextRange(0, 20);
                // The new x lies 0–20% left of the start. For example, 528 with a roll of 10 gives
                // 528 − 52 = 476, and y returns to the start row.
                delta2 = viewportSizes[0] * delta2 / 100;
                delta2 = viewportSizes[0] - delta2;
                viewport.set(delta2, viewportSizes[1]);
            }
        }
        particleSystem.moveTo(viewport);
        sparkBurst.advance(delta);
        dustBurst.advance(delta);
        particleSystem.tick(delta);
    }
}
