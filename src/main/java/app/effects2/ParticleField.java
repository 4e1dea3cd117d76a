package app.effects2;

import app.economy.MersenneTwister;
import app.geometry2.Point3D;
import app.viewport2.Camera;

/**
 * Star field: points move towards the viewer in depth and are projected
 * onto the screen, scaled and faded by their depth.
 */
public final class ParticleField {

    private static int particleCount = 200;
    private static Camera[] sprites;
    private static Point3D[] particles;
    /** Scale numerator for the projected sprites. */
    private static int maxAlpha = 262144;
    /** Minimum and maximum depth values. */
    private static int minSize = 4096;
    private static int maxSize = 262144;

    /** Sprite frame ids to pick from. */
    private static int[] spriteOffsets = {980, 982, 984, 984};

    public static void spawnAll() {
        sprites = new Camera[particleCount];
        particles = new Point3D[particleCount];

        for (int i = 0; i < sprites.length; ++i) {
            sprites[i] = new Camera(spriteOffsets);
            sprites[i].selectFrame(MersenneTwister.nextIntInRange(0, spriteOffsets.length));
            // Divided by depth, x at depth 262144 lands 106 right of centre 640, and at depth 4096
            // it lands 6824 right.
            int x = MersenneTwister.nextIntInRange(-27951104, 27951104);
            int y = MersenneTwister.nextIntInRange(-16777216, 16777216);
            int z = MersenneTwister.nextIntInRange(minSize, maxSize);
            particles[i] = new Point3D(x, y, z);
        }

        // Sort by depth, farthest first; restarts from the end after every swap.
        for (int i = particles.length - 1; i > 0; --i) {
            if (particles[i].z > particles[i - 1].z) {
                Point3D swap = particles[i - 1];
                particles[i - 1] = particles[i];
                particles[i] = swap;
                i = particles.length;
            }
        }

    }

    public static void updateAll(int delta) {
        int i;
        for (i = 0; i < particles.length; ++i) {
            particles[i].z -= 256;
            // Wrapping at minSize keeps depth at 4096 or more, so the divisions below never divide
            // by zero.
            if (particles[i].z <= minSize) {
                particles[i].z = maxSize;
            }
        }

        // Sprites and particles share indices; both arrays come from spawnAll with particleCount
        // entries.
        for (i = 0; i < sprites.length; ++i) {
            int depth = particles[i].z;
            sprites[i].setFocusPosition(particles[i].x / depth + 640, particles[i].y / depth + 384);
            // Depth 4096 gives scale 262144, and depth 262144 gives 4096.
            sprites[i].scale = maxAlpha * minSize / depth;
            // Depth 32768 or nearer is fully opaque; depth 262144 gives alpha 32.
            sprites[i].alpha = Math.min(255, minSize * 2048 / depth);
            sprites[i].finishTransition();
        }

    }

    public static void clearAll() {
        int i;
        for (i = 0; i < particles.length; ++i) {
            particles[i] = null;
        }

        for (i = 0; i < sprites.length; ++i) {
            sprites[i] = null;
        }

    }

    public static void renderAll() {
        for (int i = 0; i < sprites.length; ++i) {
            sprites[i].drawAtOrigin();
        }

    }
}
