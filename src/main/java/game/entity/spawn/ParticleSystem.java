/*
 * Fills a 32-slot pool of BulletEntity particles at initialize, each pre-aged by a random decay,
 * then on each update adds delta to a running total and spawns one particle when the total passes
 * the next mark. Every particle is then advanced and freed when it dies. Spawning compacts the
 * pool and sorts it far to near, so tickAll draws distant particles first.
 */
package game.entity.spawn;

import app.economy.MersenneTwister;

/**
 * ParticleSystem — pool of BulletEntity particles; a new one is spawned
 * every spawnInterval time units.
 * 
 * Public API (contract):
 * ParticleSystem.initialize()
 * ParticleSystem.update(int)
 * ParticleSystem.clear()
 * ParticleSystem.tickAll()
 */
public final class ParticleSystem {

    private static BulletEntity[] particles;
    private static int speedLevel;
    /**
     * Running sum of every delta; nextSpawnDistance starts at 0, so the first positive delta
     * spawns at once: delta 16 spawns and sets the next mark to 266.
     */
    private static long distance;
    private static long nextSpawnDistance;
    private static int spawnInterval = 250;
    // Ids the particles are created with
    private static int[] particleTypes = {2139, 2140};

    public static void initialize() {
        particles = new BulletEntity[32];
        for (int i = 0; i < particles.length; i++) {
            spawnOne(true);
        }
        speedLevel = 0;
    }

    public static void update(int delta) {
        distance += delta;

        // At most one particle spawns per call, however large delta is.
        if (distance > nextSpawnDistance) {
            spawnOne(false);
            nextSpawnDistance = distance + spawnInterval;
        }

        for (int slot = 0; slot < particles.length; slot++) {
            if (particles[slot] == null) continue;
            particles[slot].advance(delta, speedLevel);
            if (particles[slot].isDead()) {
                particles[slot] = null;
            }
        }
    }

    private static void swap(int i, int i0) {
        BulletEntity tmp = particles[i];
        particles[i] = particles[i0];
        particles[i0] = tmp;
    }

    private static void spawnOne(boolean firstInRange) {
        for (int slot = 0; slot < particles.length; slot++) {
            if (particles[slot] != null) continue;
            // baseZ is passed as the lateral offset, so particles start left of center: offset
            // -640 at depth 8448 gives x = 640 - 38 = 602.
            int baseZ = MersenneTwister.nextIntInRange(-5120, -640);
            int spriteIdx = MersenneTwister.nextIntInRange(0, 1);
            particles[slot] = new BulletEntity(particleTypes[spriteIdx], baseZ);
            // Removing a random 128 to 3328 depth staggers the initial pool instead of starting
            // every particle at 8448.
            if (firstInRange) particles[slot].decay();

            for (int idx = particles.length - 1; idx > 0; idx--) {
                if (particles[idx-1] == null && particles[idx] != null) {
                    swap(idx, idx-1);
                    idx = particles.length;
                } else if (particles[idx] != null && particles[idx-1] != null && particles[idx].getEnergy() > particles[idx-1].getEnergy()) {
                    swap(idx, idx-1);
                    idx = particles.length;
                }
            }
            // One particle per call; a full pool spawns nothing.
            break;
        }
    }

    public static void clear() {
        for (int i = 0; i < particles.length; i++) {
            particles[i] = null;
        }
    }

    public static void setSpeedLevel(int level) {
        speedLevel = level;
    }

    public static void tickAll() {
        for (int i = 0; i < particles.length; i++) {
           if (particles[i] != null)
               particles[i].update();
        }
    }
}
