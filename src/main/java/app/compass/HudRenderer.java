package app.compass;

import app.animation.SpritePlayer;
import app.economy.MersenneTwister;
import app.font.Screen;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import effects.ParticleEmitter;

// HudRenderer -- background layer: two color fills split by a tiled
// strip, two sets of scattered sprites and a pool of particles.
//
// What it does:
// Owns TOP_COUNT and BOTTOM_COUNT sprites placed at random positions
// within a 1920x1920 area, DOT_COUNT random points, and PARTICLE_COUNT
// ParticleEmitter instances. scrollTo() takes the vertical scroll,
// moves every particle, restarts dead ones, keeps the pool sorted and
// ticks the sprites. destroy() releases everything.
//
// Public surface (this class):
//   create()                  -- allocate sprites + particles
//   scrollTo(int x, int y)    -- update scroll + sprite animation
//   destroy()                 -- clear all arrays
//   draw()                    -- render fills, strip, sprites, particles
public final class HudRenderer {
    private static int PARTICLE_COUNT = 16;

    // Number of scattered sprites per set and of random points.
    public static int TOP_COUNT = 8;
    public static int BOTTOM_COUNT = 12;
    public static int DOT_COUNT = 32;

    // Particle pool, random points, and sprite arrays, allocated
    // in create() and cleared in destroy().
    private static ParticleEmitter[] particles;

    public static SpritePlayer[] topSprites;
    public static SpritePlayer[] bottomSprites;
    public static Point2D[] dots;

    // Persistent scratch points so scrollTo() does no allocation in the
    // hot path.
    private static Point2D scroll;
    private static Point2D viewport;
    private static Point2D particleTarget;

    // Vertical offset of the strip and the particle band.
    private static int originY = 0;

    public static void create() {
        particles = new ParticleEmitter[PARTICLE_COUNT];

        for (int i = 0; i < PARTICLE_COUNT; i++) {
            particles[i] = new ParticleEmitter();
        }

        dots = new Point2D[DOT_COUNT];
        // The pool is sorted as soon as every slot is filled. sortParticles() dereferences every
        // slot, so it must not run while any slot is null.
        sortParticles();

        scroll = new Point2D();
        viewport = new Point2D();
        particleTarget = new Point2D();

        topSprites = new SpritePlayer[TOP_COUNT];
        bottomSprites = new SpritePlayer[BOTTOM_COUNT];

        for (int i = 0; i < topSprites.length; i++) {
            topSprites[i] = new SpritePlayer((short)12905);
            // The x and y ranges are the same 1920 bounds used for the dots below. Each sprite
            // gets a random opacity so the set does not pulse uniformly.
            topSprites[i].setPosition(
                MersenneTwister.nextIntInRange(0, 1920),
                MersenneTwister.nextIntInRange(0, 1920));
            topSprites[i].setOpacity(
                MersenneTwister.nextIntInRange(0, 7000));
        }

        for (int i = 0; i < bottomSprites.length; i++) {
            bottomSprites[i] = new SpritePlayer((short)12906);
            bottomSprites[i].setPosition(
                MersenneTwister.nextIntInRange(0, 1920),
                MersenneTwister.nextIntInRange(0, 1920));
            bottomSprites[i].setOpacity(
                MersenneTwister.nextIntInRange(0, 7000));
        }

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new Point2D(
                MersenneTwister.nextIntInRange(0, 1920),
                MersenneTwister.nextIntInRange(0, 1920));
        }
    }

    // Push a scroll position to the layer; only y is used.
    public static void scrollTo(int x, int y) {
        // The x argument is ignored; both scroll.x and viewport.x are pinned to 0.
        scroll.x = 0;
        scroll.y = y;

        viewport.x = 0;
        viewport.y = y;

        particleTarget.x = scroll.x;
        // Particles follow the scroll relative to originY. With originY at 0, the target y equals
        // the scroll y.
        particleTarget.y = scroll.y - originY;

        boolean restarted = false;

        for (int i = 0; i < PARTICLE_COUNT; i++) {
            particles[i].applyOffset(particleTarget);

            // A restart marks the pool for a single re-sort after the loop, so the order does not
            // change while the pool is being walked.
            if (particles[i].isAlive() == false) {
                particles[i].restart();
                restarted = true;
            }
        }

        if (restarted) {
            sortParticles();
        }

        for (int i = 0; i < topSprites.length; i++) {
            topSprites[i].update();
        }

        for (int i = 0; i < bottomSprites.length; i++) {
            bottomSprites[i].update();
        }
    }

    // Release every sprite, point, and particle reference so the GC
    // can reclaim them.
    public static void destroy() {
        // After destroy(), scrollTo() and draw() dereference cleared fields, so create() must run
        // again before either is called.
        for (int i = 0; i < particles.length; i++) {
            particles[i] = null;
        }

        particles = null;
        scroll = null;
        viewport = null;
        particleTarget = null;

        for (int i = 0; i < topSprites.length; i++) {
            topSprites[i] = null;
        }

        topSprites = null;

        for (int i = 0; i < bottomSprites.length; i++) {
            bottomSprites[i] = null;
        }

        bottomSprites = null;

        for (int i = 0; i < dots.length; i++) {
            dots[i] = null;
        }

        dots = null;
    }

    public static void draw() {
        int n = scroll.x;
        int m = scroll.y;

        // Scrolled above the strip, the top fill covers rows 0 to originY - m. For example,
        // originY 0 and m -200 gives a 200-pixel band.
        if (m < originY) {
            Screen.setColorRgb(1059171);
            TileCache.drawOverlay(0, 0, 1280, originY - m);
        }

        // orig is the strip's screen y. Tiles are drawn every 64 px across 1280, which is 20
        // tiles, and only while orig is inside (-768, 1536).
        int orig = originY - m;

        if (orig > -768 && orig < 1536) {
            for (n = 0; n < 1280; n += 64) {
                TileCache.drawAt(469, n, orig);
            }
        }

        // The bottom fill starts 768 below the strip, clamped at 0. For example, m 300 gives orig
        // -300 and a fill starting at row 468; it is skipped once that start reaches 768.
        m = Math.max(0, orig + 768);

        if (m < 768) {
            Screen.setColorRgb(1065612);
            TileCache.drawOverlay(0, m, 1280, 768);
        }

        int i;

        for (i = 0; i < topSprites.length; i++) {
            topSprites[i].draw(viewport, 0);
        }

        for (i = 0; i < bottomSprites.length; i++) {
            bottomSprites[i].draw(viewport, 0);
        }

        // Particles are drawn after the fills and sprites, in pool order, which is ascending life
        // span.
        for (i = 0; i < PARTICLE_COUNT; i++) {
            particles[i].draw();
        }
    }

    // Bubble sort of the particle pool, ascending by life span.
    private static void sortParticles() {
        // Passes repeat until one makes no swap. The strict comparison leaves equal life spans in
        // their existing order.
        int swapped = 1;

        while (swapped != 0) {
            swapped = 0;

            for (int i = 1; i < particles.length; i++) {
                if (particles[i].getLifeSpan() <
                    particles[i - 1].getLifeSpan()) {
                    ParticleEmitter tmp = particles[i - 1];
                    particles[i - 1] = particles[i];
                    particles[i] = tmp;
                    swapped = 1;
                }
            }
        }
    }
}
