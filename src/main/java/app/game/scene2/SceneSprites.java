/*
 * Builds and animates a background layer made of wandering particles kept sorted by speed, two
 * groups of randomly placed animated actors, and a set of random points. load creates all of them,
 * and draw moves the particles after an anchor, resets any that leave the screen, then ticks the
 * actors. drawOverlay renders the actors and particles, and unload clears every array. load must
 * run before draw, drawOverlay or unload.
 */
package app.game.scene2;

import app.currency.tracking.MersenneTwister;
import app.effects.WanderingSprite;
import app.geometry.Point;
import app.sprite.AnimatedActor;

public final class SceneSprites
{

    /**
     * The arrays are sized from particleCount, tileCount, spriteCount and badgeCount at call time.
     * Changing the public counts before load changes the array sizes.
     */
    public static void load()
    {
        particleBase = 384;
        particles = new WanderingSprite[particleCount];
        int i = 0;
        while (i < particleCount)
        {
            particles[i] = new WanderingSprite();
            i++;
        }//endwhile
        tiles = new Point[tileCount];
        // Particles are kept in ascending speed order; each reset in draw sorts them again.
        sortParticles();
        bgPanel = new Point();
        shadowPanel = new Point();
        cursor = new Point();
        sprites = new AnimatedActor[spriteCount];
        badges = new AnimatedActor[badgeCount];
        int i2 = 0;
        while (i2 < sprites.length)
        {
            sprites[i2] = new AnimatedActor((short)12905);
            // Each actor gets a random position of 0 to 960 on each axis and a random frame index
            // of 0 to 7000.
            sprites[i2].setWorldPos( MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960) );
            sprites[i2].setFrameIndex( MersenneTwister.nextRange(0, 7000) );
            i2++;
        }//endwhile

        int i3 = 0;
        while (i3 < badges.length)
        {
            badges[i3] = new AnimatedActor((short)12906);
            badges[i3].setWorldPos( MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960) );
            badges[i3].setFrameIndex( MersenneTwister.nextRange(0, 7000) );
            i3++;
        }//endwhile

        int i4 = 0;
        while (i4 < tiles.length)
        {
            tiles[i4] = new Point( MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960) );
            i4++;
        }//endwhile

    }//load


    /**
     * With bgPanel.y and particleBase both 384, cursor sits at (0, 0) on every call. Each particle
     * tracks it, and any particle that reports itself off screen is reset.
     */
    public static void draw(int elapsedTicks, int frequencyHz)
    {
        bgPanel.x = 0;
        bgPanel.y = 384;
        shadowPanel.x = 0;
        shadowPanel.y = 384;
        cursor.x =  bgPanel.x;
        cursor.y = bgPanel.y - particleBase;
        int i = 0;
        boolean resorted = false;
        while (i < particleCount)
        {
            particles[i].trackAnchor(cursor);
            if (!particles[i].isOnScreen())
            {
                particles[i].reset();
                resorted = true;
            }//endif
            i++;
        }//endwhile
        // The order is restored once after the pass, so no entry is moved while the loop runs.
        if (resorted) sortParticles();
        int i2 = 0;
        while (i2 < sprites.length)
      {
         sprites[i2].tick();
          i2++;
      }//endwhile
      int i3 = 0;
      while (i3 < badges.length)
      {
            badges[i3].tick();
            i3++;
       }
    }//draw


    /**
     * Nulls each element and then each array. sprites, badges and tiles are public, so code
     * outside this class sees null after unload.
     */
    public static void unload()
    {
        int i = 0;
        while (i < particles.length)
        {
            particles[i] = null;
            i++;
        }//endwhile
        particles = null;
        bgPanel = null;
        shadowPanel = null;
        cursor = null;
        int i2 = 0;
        while (i2 < sprites.length)
        {
            sprites[i2] = null;
            i2++;
        }//endwhile
        sprites = null;
        int i3 = 0;
        while (i3 < badges.length)
        {
            badges[i3] = null;
            i3++;
        }//endwhile
        badges = null;
        int i4 = 0;
        while (i4 < tiles.length)
        {
            tiles[i4] = null;
            i4++;
        }//endwhile
        tiles = null;
    }//unload

    /**
     * Draws every sprite and then every badge against shadowPanel at rotation 0, then draws the
     * particles in their current speed order.
     */
    public static void drawOverlay()
    {
        int wx = bgPanel.x;
        int wy = bgPanel.y;
        wx = bgPanel.x;
        wy = bgPanel.y;
        int i = 0;
        while (i < sprites.length)
        {
            sprites[i].drawRotated(shadowPanel, 0);
            i++;
        }//endwhile
        int i2 = 0;
        while (i2 < badges.length)
        {
            badges[i2].drawRotated(shadowPanel, 0);
            i2++;
        }//endwhile
        int i3 = 0;
        while (i3 < particleCount)
        {
            particles[i3].draw();
            i3++;
        }//endwhile
    }//drawOverlay

    /**
     * Bubble sort that repeats passes, swapping neighbours, until a pass makes no swap, which
     * leaves getSpeed() ascending. With 16 particles each pass makes 15 comparisons.
     */
    private static void sortParticles()
    {
        boolean swapped = true;
        while (swapped)
        {
            swapped = false;
            int i = 1;
            while (i < particles.length)
            {
                if (particles[i].getSpeed() < particles[i - 1].getSpeed())
                {
                    WanderingSprite temp = particles[i - 1];
                    particles[i - 1] = particles[i];
                    particles[i] = temp;
                    swapped = true;
                }//endif
                i++;
            }//endwhile
        }//endwhile
    }//sortParticles

    private static Point bgPanel;

    private static int particleBase;

    private static Point shadowPanel;

    public static AnimatedActor[] sprites;

    private static Point cursor;

    private static WanderingSprite[] particles;

    /**
     * Default sizes read by load; particleCount also bounds the loops in draw and drawOverlay.
     */
    private static int particleCount = 16;

    public static Point[] tiles;

    public static int spriteCount = 8;

    public static AnimatedActor[] badges;

    public static int badgeCount = 12;

    public static int tileCount = 32;

}//SceneSprites
