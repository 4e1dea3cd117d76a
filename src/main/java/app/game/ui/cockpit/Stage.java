/*
 * Draws a scrolling backdrop: one colour above a horizon, a tile row along it, another colour
 * below, then randomly placed sprites and overlays and a set of Drifter particles. init fills
 * every array with MersenneRandom positions and sorts the particles by speed. scrollTo moves each
 * particle by the scroll, resets any that left the screen and updates sprite timing. draw paints
 * the layers in that order, and dispose nulls everything.
 */
package app.game.ui.cockpit;

import app.core.state.MersenneRandom;
import app.geom2.Vector2i;
import app.graphics.TextRenderer;
import app.media.Sprite;
import app.motion.Drifter;
import game.fog.FogGrid;

public final class Stage {
    private static Drifter[] particles;
    private static Vector2i scroll;
    private static Vector2i anchor;
    private static Vector2i screenPos;

    private static int PARTICLE_COUNT = 16;

    public static Vector2i[] stars;
    public static Sprite[] sprites;
    public static Sprite[] overlays;

    public static int SPRITE_COUNT = 8;
    public static int OVERLAY_COUNT = 12;
    public static int STAR_COUNT = 32;
    private static int horizon = 0;

    public static void init() {
        int i;

        particles = new Drifter[PARTICLE_COUNT];

        for (i = 0; i < PARTICLE_COUNT; i++) {
            particles[i] = new Drifter();
        }

        stars = new Vector2i[STAR_COUNT];

        // Sorted at once so the particles are in speed order before the first scroll.
        sortParticles();

        scroll = new Vector2i();
        anchor = new Vector2i();
        screenPos = new Vector2i();

        sprites = new Sprite[SPRITE_COUNT];
        overlays = new Sprite[OVERLAY_COUNT];

        for (i = 0; i < sprites.length; i++) {
            sprites[i] = new Sprite((short) 12905);
            sprites[i].setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
            sprites[i].setAnimationSpeed(MersenneRandom.nextRange(0, 7000));
        }

        for (i = 0; i < overlays.length; i++) {
            overlays[i] = new Sprite((short) 12906);
            overlays[i].setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
            overlays[i].setAnimationSpeed(MersenneRandom.nextRange(0, 7000));
        }

        for (i = 0; i < stars.length; i++) {
            stars[i] = new Vector2i(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
        }
    }

    /**
     * Only y is used: scroll and anchor keep x 0, and screenPos is y minus horizon, e.g. y 300
     * gives 0, 300 with horizon 0.
     */
    public static void scrollTo(int x, int y) {
        scroll.x = 0;
        scroll.y = y;

        anchor.x = 0;
        anchor.y = y;

        screenPos.x = scroll.x;
        screenPos.y = scroll.y - horizon;

        boolean resorted = false;
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            particles[i].moveBy(screenPos);

            // A particle that left the screen is reset; the array is re-sorted after the loop so
            // the speed order holds again.
            if (!particles[i].isOnScreen()) {
                particles[i].reset();
                resorted = true;
            }
        }
        // The order is restored once after the pass, so no entry is moved while the loop runs.
        if (resorted) sortParticles();

        // Sprite and overlay timing is advanced here on each scroll, not in draw.
        for(int i = 0; i < sprites.length; i++) {
            sprites[i].updateTime();
        }

        for(int i = 0; i < overlays.length; i++) {
            overlays[i].updateTime();
        }
    }
    
    /**
     * After this, scrollTo and draw throw NullPointerException until init runs again.
     */
    public static void dispose() {
        int i;

        for (i = 0; i < particles.length; i++) {
            particles[i] = null;
        }

        particles = null;
        scroll = null;
        anchor = null;
        screenPos = null;

        for (i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }

        sprites = null;

        for (i = 0; i < overlays.length; i++) {
            overlays[i] = null;
        }

        overlays = null;

        for (i = 0; i < stars.length; i++) {
            stars[i] = null;
        }

        stars = null;
    }
    
    public static void draw() {
        int scrollX = scroll.x;
        int scrollY = scroll.y;

        int y;
        int offset;
        int x;
        
        // Fills the band above the horizon only when it is on screen: scrollY -200 passes 1280 and
        // 200.
        if (scrollY < horizon) {
            TextRenderer.setColor(0x102963);
            FogGrid.drawOverlay(0, 0, 1280, horizon - scrollY);
        }

        // offset is the horizon's screen y; the tile row is drawn only strictly between -768 and
        // 1536, as 20 tiles 64 apart across 1280.
        offset = horizon - scrollY;

        if (offset > -768 && offset < 1536) {
            for (x = 0; x < 1280; x += 64) {
                FogGrid.drawAt(469, x, offset);
            }
        }

        // The lower colour starts 768 below the horizon, clamped at 0: scrollY 1000 gives y 0 and
        // covers the screen, while scrollY 0 gives 768 and skips the fill.
        y = Math.max(0, offset + 768);

        if (y < 768) {
            TextRenderer.setColor(0x10428C);
            FogGrid.drawOverlay(0, y, 1280, 768);
        }
        
        // Sprites, overlays and particles are drawn after the backdrop, and all sprites use the
        // shared anchor offset.
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].renderAt(anchor, 0);
        }

        for (int i = 0; i < overlays.length; i++) {
            overlays[i].renderAt(anchor, 0);
        }

        for (int i = 0; i < PARTICLE_COUNT; i++) {
            particles[i].draw();
        }
    }

    // Bubble sort of the particles by ascending speed.
    private static void sortParticles() {
        // Passes repeat until one makes no swap, so 16 entries need at most 16 passes; equal
        // speeds are never swapped and keep their order.
        boolean swapped = true;
        Drifter temp;

        while (swapped) {
            swapped = false;

            for (int i = 1; i < particles.length; i++) {
                if (particles[i].getSpeed() < particles[i - 1].getSpeed()) {
                    temp = particles[i - 1];
                    particles[i - 1] = particles[i];
                    particles[i] = temp;
                    swapped = true;
                }
            }
        }
    }
}
