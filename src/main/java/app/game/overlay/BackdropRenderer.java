/*
 * Draws a vertically scrolling backdrop kept entirely in static fields. create fills the particle,
 * tile, gem and star arrays with random positions. scroll runs each frame: it moves the view,
 * makes particles follow it, resets any that left the screen and advances the tile and gem
 * animations. render paints sky, a tiled horizon strip and ground fill, then tiles, gems and
 * particles. create must run before scroll or render. dispose nulls everything, and only another
 * create makes the class usable again.
 */
package app.game.overlay;

import app.currency.tracking.MersenneTwister;
import app.effects.WanderingSprite;
import app.geometry.Point;
import app.render.ScreenRenderer;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;

public final class BackdropRenderer {

    /**
     * viewOffset is the scroll position that render reads. camera is what tiles and gems draw
     * against. drawPos is the anchor particles follow, offset from the scroll by horizonY.
     */
    private static Point viewOffset;
    public static AnimatedActor[] tiles;
    private static WanderingSprite[] particles;
    public static Point[] stars;

    private static Point camera;
    public static AnimatedActor[] gems;
    private static Point drawPos;

    /**
     * These sizes are read by create, and scroll and render also loop up to PARTICLE_COUNT.
     * Changing the count after create makes those loops disagree with the array length.
     */
    private static int PARTICLE_COUNT = 16;
    public static int TILE_COUNT = 8;
    public static int GEM_COUNT = 12;
    public static int STAR_COUNT = 32;
    /**
     * With horizonY at 0, drawPos.y equals the scroll y and the horizon sits at backdrop y 0.
     */
    private static int horizonY = 0;

    public static void create() {
        BackdropRenderer.particles = new WanderingSprite[PARTICLE_COUNT];
        for (int particleIndex = 0; particleIndex < PARTICLE_COUNT; particleIndex++) {
            BackdropRenderer.particles[particleIndex] = new WanderingSprite();
        }
        BackdropRenderer.stars = new Point[STAR_COUNT];
        // Sorting right after construction puts particles in speed order before the first scroll
        // or render uses them.
        sortParticles();
        viewOffset = new Point();
        camera = new Point();
        drawPos = new Point();

        tiles = new AnimatedActor[TILE_COUNT];
        gems = new AnimatedActor[GEM_COUNT];
        for (int tileIndex = 0; tileIndex < tiles.length; tileIndex++) {
            // Each tile and gem gets a world position from nextRange(0, 960) per axis and a start
            // frame from nextRange(0, 7000), so their animations don't run in step.
            tiles[tileIndex] = new AnimatedActor((short) 12905);
            tiles[tileIndex].setWorldPos(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
            tiles[tileIndex].setFrameIndex(MersenneTwister.nextRange(0, 7000));
        }
        for (int gemIndex = 0; gemIndex < gems.length; gemIndex++) {
            gems[gemIndex] = new AnimatedActor((short) 12906);
            gems[gemIndex].setWorldPos(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
            gems[gemIndex].setFrameIndex(MersenneTwister.nextRange(0, 7000));
        }

        for (int starIndex = 0; starIndex < stars.length; starIndex++) {

            stars[starIndex] = new Point(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
        }
    }

    /**
     * Only y moves the view, since both offsets keep x at 0. Particles follow drawPos before the
     * off-screen check, so a reset sees the newest anchor.
     */
    public static void scroll(int x, int y) {
        viewOffset.x = 0;
        viewOffset.y = y;

        camera.x = 0;
        camera.y = y;

        drawPos.x = viewOffset.x;
        drawPos.y = viewOffset.y - horizonY;
        boolean anyReset = false;
        for (int z = 0; z < PARTICLE_COUNT; z++) {
            particles[z].trackAnchor(drawPos);
            // A particle that leaves the screen is reset and the array is re-sorted, since the
            // reset can change its speed. The sort runs once, after all particles are updated.
            if (!particles[z].isOnScreen()) {
                particles[z].reset();
                anyReset = true;
            }
        }
        if (anyReset)
            sortParticles();
        // Tiles and gems advance here rather than in render, so calling render alone leaves them
        // frozen.
        for (int t = 0; t < tiles.length; t++)
            tiles[t].tick();
        for (int l = 0; l < gems.length; l++)
            gems[l].tick();
    }

    /**
     * After this, scroll and render would dereference null arrays and points until create runs
     * again.
     */
    public static void dispose() {
        for (int particleIndex = 0; particleIndex < particles.length; particleIndex++) {
            particles[particleIndex] = null;
        }
        particles = null;
        viewOffset = null;
        camera = null;
        drawPos = null;
        for (int tileIndex = 0; tileIndex < tiles.length; tileIndex++) {
            tiles[tileIndex] = null;
        }
        tiles = null;

        for (int gemIndex = 0; gemIndex < gems.length; gemIndex++) {
            gems[gemIndex] = null;
        }
        gems = null;
        for (int starIndex = 0; starIndex < stars.length; starIndex++) {

            stars[starIndex] = null;
        }
        stars = null;
    }

    /**
     * Painted back to front: sky fill, horizon strip, ground fill, tiles, gems, then particles in
     * their sorted speed order.
     */
    public static void render() {
        int viewX = viewOffset.x;
        int viewY = viewOffset.y;
        // Sky above the horizon
        if (viewY < horizonY) {
            ScreenRenderer.setColorRgb(0x102963);
            SpriteCache.drawRegion(0, 0, 640, horizonY - viewY);
        }
        // Example with horizonY 0 and viewY 100: horizonOffset is -100, so no sky is drawn, the
        // strip sits at y -100 and the ground starts at 284. At viewY 500 the strip is skipped and
        // the ground starts at 0.
        int horizonOffset = horizonY - viewY;
        if (horizonOffset > -384 && horizonOffset < 768) {
            // Copies of sprite 469 are placed 32 pixels apart across the 640-pixel width.
            for (int x = 0; x < 640; x += 32) {

                SpriteCache.drawSprite(469, x, horizonOffset);
            }
        }
        // Ground below the horizon strip
        int max = Math.max(0, horizonOffset + 384);
        if (max < 384) {
            ScreenRenderer.setColorRgb(0x10428C);
            SpriteCache.drawRegion(0, max, 640, 384);
        }
        for (int t = 0; t < tiles.length; t++) {
            tiles[t].drawRotated(camera, 0);
        }

        for (int l = 0; l < gems.length; l++) {
            gems[l].drawRotated(camera, 0);
        }

        for (int z = 0; z < PARTICLE_COUNT; z++) {
            particles[z].draw();
        }

    }

    // Bubble sort of the particles by speed
    private static void sortParticles() {
        // Sorts in ascending order. Equal speeds keep their order, and the loop stops after a
        // pass with no swaps. Particles draw in this order.
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            for (int k = 1; k < particles.length; k++) {
                if (particles[k].getSpeed() < particles[k - 1].getSpeed()) {
                    WanderingSprite particle = particles[k - 1];
                    particles[k - 1] = particles[k];
                    particles[k] = particle;
                    swapped = true;
                }
            }

        }
    }
}
