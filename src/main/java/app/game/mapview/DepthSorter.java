/*
 * Keeps six particle emitters in a static array ordered by ascending life span, and followTarget
 * draws them in that order. init must run first, because it builds the array and the shared
 * viewport that followTarget and tick use. followTarget moves the viewport to a quarter of the
 * target before drawing, and tick applies the viewport to each emitter and restarts any that
 * expired.
 */
package app.game.mapview;

import effects.ParticleEmitter;
import app.geometry2.Point2D;

public final class DepthSorter
{
    private static Point2D viewport;
    private static ParticleEmitter[] sprites;
    private static Point2D spriteSize;
    private static int SPRITE_COUNT = 6;

    public static void init()
    {
        sprites = new ParticleEmitter[SPRITE_COUNT];
        spriteSize = new Point2D(51, 170);
        for (int i = 0; i < SPRITE_COUNT; i++)
        {
            sprites[i] = new ParticleEmitter(spriteSize, 0);
        }
        sortByDepth();
        viewport = new Point2D();
    }

    public static void followTarget(Point2D target)
    {
        // Integer division scales the target down: a target at (400, 210) puts the viewport at
        // (100, 52).
        viewport.set(target.x / 4, target.y / 4);
        for (int i = 0; i < sprites.length; i++)
        {
            sprites[i].draw();
        }
    }

    public static void tick()
    {
        boolean restarted = false;
        for (int i = 0; i < sprites.length; i++)
        {
            sprites[i].applyOffset(viewport);
            if (sprites[i].isAlive()) continue;
            // An expired emitter restarts, and the order is re-sorted after the pass because its
            // life span changed.
            sprites[i].restart();
            restarted = true;
        }
        if (restarted) sortByDepth();
    }

    // Bubble sort by life span, repeated until a pass makes no swap.
    private static void sortByDepth()
    {
        boolean sorted = true;
        while (sorted)
        {
            sorted = false;
            for (int i = 1; i < sprites.length; i++)
            {
                // Equal life spans are not swapped, so emitters with the same span keep their
                // relative order.
                if (sprites[i].getLifeSpan() >= sprites[i - 1].getLifeSpan()) continue;
                ParticleEmitter anim = sprites[i - 1];
                sprites[i - 1] = sprites[i];
                sprites[i] = anim;
                sorted = true;
            }
        }
    }
}
