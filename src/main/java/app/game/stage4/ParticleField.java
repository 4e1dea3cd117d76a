/*
 * Animates background effects: eight drifting particles, two groups of animated sprites, and 32
 * points scattered at random. init fills the arrays and gives sprites and points random
 * coordinates from nextRange(0, 1920). update derives size, center and anchor from the caller's
 * values, moves every particle by the anchor and resets those that leave the screen, and draw
 * paints the particles. The particle array is kept sorted by speed, and release empties every
 * array, so init must run again before further use.
 */
package app.game.stage4;

import app.media.Sprite;
import app.core.state.MersenneRandom;
import app.graphics.TextRenderer;

public final class ParticleField {
    /**
     * Length of particles; the loops in update and draw use this count rather than the array
     * length.
     */
    private static int particleCount;

    public static int leftEffectCount;

    public static int rightEffectCount;

    /**
     * Subtracted from y in update to form the anchor; init sets it to 768 on each call.
     */
    private static int panelHeight;

    private static app.motion.Drifter particles[];

    public static Sprite leftEffects[];

    public static Sprite rightEffects[];

    /**
     * Filled with random points in init and exposed as a public field.
     */
    public static app.geom2.Vector2i positions[];

    public static int positionCount;

    private static app.geom2.Vector2i anchor;

    private static app.geom2.Vector2i center;

    private static app.geom2.Vector2i size;

    public static int pointLimit;

    public static int pointThreshold;

    static {
        ParticleField.particleCount = 8;
        ParticleField.leftEffectCount = 8;
        ParticleField.rightEffectCount = 12;
        ParticleField.positionCount = 32;
        ParticleField.pointLimit = 100;
        ParticleField.pointThreshold = 95;
    }

    public static void init() {
        ParticleField.panelHeight = 768;
        ParticleField.particles = new app.motion.Drifter[ParticleField.particleCount];

        for (int index = 0; index < ParticleField.particleCount; ++index) {
            ParticleField.particles[index] = new app.motion.Drifter();
        }

        ParticleField.positions = new app.geom2.Vector2i[ParticleField.positionCount];
        // Puts the new particles in ascending speed order before the first draw.
        ParticleField.sortParticles();
        ParticleField.size = new app.geom2.Vector2i();
        ParticleField.center = new app.geom2.Vector2i();
        ParticleField.anchor = new app.geom2.Vector2i();
        ParticleField.leftEffects = new Sprite[ParticleField.leftEffectCount];
        ParticleField.rightEffects = new Sprite[ParticleField.rightEffectCount];

        for (int index = 0; index < ParticleField.leftEffects.length; ++index) {
            ParticleField.leftEffects[index] = new Sprite((short) 12905);
            // Each sprite gets random coordinates and an animation speed from nextRange(0, 7000).
            ParticleField.leftEffects[index].setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
            ParticleField.leftEffects[index].setAnimationSpeed(MersenneRandom.nextRange(0, 7000));
        }

        for (int index = 0; index < ParticleField.rightEffects.length; ++index) {
            ParticleField.rightEffects[index] = new Sprite((short) 12906);
            ParticleField.rightEffects[index].setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
            ParticleField.rightEffects[index].setAnimationSpeed(MersenneRandom.nextRange(0, 7000));
        }

        for (int index = 0; index < ParticleField.positions.length; ++index) {
            ParticleField.positions[index] = new app.geom2.Vector2i(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
        }
    }

    public static void update(int x, int y) {
        // The caller's x and y are used directly as size, and center takes half of x with the full
        // y. For a 400 by 200 screen, HudRenderer passes 200 and 868, so the anchor becomes 200 by
        // 100.
        ParticleField.size.x = x;
        ParticleField.size.y = y;
        ParticleField.center.x = x / 2;
        ParticleField.center.y = y;
        ParticleField.anchor.x = ParticleField.size.x;
        ParticleField.anchor.y = ParticleField.size.y - ParticleField.panelHeight;

        boolean resort = false;
        for (int index = 0; index < ParticleField.particleCount; ++index) {
            // Every particle is shifted by the same anchor each frame, then checked for leaving
            // the screen.
            ParticleField.particles[index].moveBy(ParticleField.anchor);
            // A reset is followed by one re-sort after the pass, so the speed order holds again
            // and no particle is moved while the pass walks the array.
            if (!ParticleField.particles[index].isOnScreen()) {
                ParticleField.particles[index].reset();
                resort = true;
            }
        }
        if (resort) {
            ParticleField.sortParticles();
        }

        // The effect sprites only advance their animation time here; this class never draws them.
        for (int index = 0; index < ParticleField.leftEffects.length; ++index) {
            ParticleField.leftEffects[index].updateTime();
        }

        for (int index = 0; index < ParticleField.rightEffects.length; ++index) {
            ParticleField.rightEffects[index].updateTime();
        }
    }

    public static void release() {
        // Every array is walked without a null check, so release needs init to have run first.
        for (int index = 0; index < ParticleField.particles.length; ++index) {
            ParticleField.particles[index] = null;
        }

        ParticleField.particles = null;
        ParticleField.size = null;
        ParticleField.center = null;
        ParticleField.anchor = null;

        for (int index = 0; index < ParticleField.leftEffects.length; ++index) {
            ParticleField.leftEffects[index] = null;
        }

        ParticleField.leftEffects = null;

        for (int index = 0; index < ParticleField.rightEffects.length; ++index) {
            ParticleField.rightEffects[index] = null;
        }

        ParticleField.rightEffects = null;

        for (int index = 0; index < ParticleField.positions.length; ++index) {
            ParticleField.positions[index] = null;
        }

        ParticleField.positions = null;
    }

    public static void draw() {
        int startX = ParticleField.size.x;
        int startY = ParticleField.size.y;
        TextRenderer.resetViewport(-1);
        int endX = ParticleField.size.x;
        int endY = ParticleField.size.y;

        // The particles are drawn in array order, which the sort keeps ascending by speed, so
        // faster ones are painted later.
        for (int index = 0; index < ParticleField.particleCount; ++index) {
            ParticleField.particles[index].draw();
        }
    }

    // Bubble sort of the particles by ascending speed.
    private static void sortParticles() {
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            // The strict less-than leaves equal speeds in their existing order. The outer loop
            // repeats until a full pass makes no swap, so eight particles need at most seven
            // passes that swap.
            for (int index = 1; index < ParticleField.particles.length; ++index) {
                if (ParticleField.particles[index].getSpeed() < ParticleField.particles[index - 1].getSpeed()) {
                    app.motion.Drifter previous = ParticleField.particles[index - 1];
                    ParticleField.particles[index - 1] = ParticleField.particles[index];
                    ParticleField.particles[index] = previous;
                    swapped = true;
                }
            }
        }
    }
}
