/*
 * Runs a 32-slot BulletEntity pool: initialize spawns every slot pre-aged by random decay, update
 * spawns at most one spark each time the running delta total passes the next 250-unit mark, then
 * advances all sparks and frees dead ones. Each spawn compacts and sorts the pool far to near so
 * tickAll draws distant sparks first.
 */
package game.entity.spawn;

import app.economy.MersenneTwister;

/**
 * SparkSystem — pool of BulletEntity sparks, same as ParticleSystem but
 * created with ids 2141 and 2138 and other spawn offsets.
 */
public final class SparkSystem {

    private static BulletEntity[] particles;
    private static int speedLevel;
    private static long distance;
    private static long nextSpawnDistance;
    private static int spawnInterval = 250;
    private static int[] particleTypes = {2141, 2138};

    public static void initialize() {
        particles = new BulletEntity[32];
        for (int i = 0; i < particles.length; i++) {
            spawnOne(true);
        }
        speedLevel = 0;
    }

    public static void update(int delta) {
        distance += delta;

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

            // The draw of 0 to 4 is clamped to 1, so only a draw of 0 picks id 2141 and any other
            // draw picks 2138.
            int idx    = Math.min(1, MersenneTwister.nextIntInRange(0, 4));
            int frameId  = particleTypes[idx];
            // Both ranges are positive, so sparks start right of center, 2141 sparks nearer the
            // middle; offset 2560 at depth 8448 gives x = 640 + 155 = 795.
            int baseZ  = idx == 0 ? MersenneTwister.nextIntInRange(934, 2560) : MersenneTwister.nextIntInRange(2560, 10240);

            particles[slot] = new BulletEntity(frameId, baseZ);
            // Random decay staggers the initial depths.
            if (firstInRange) particles[slot].decay();

            for (int j = particles.length - 1; j > 0; j--) {
                if (particles[j-1] == null && particles[j] != null) {
                    swap(j, j-1);
                    // Restarting from the end after a swap repeats until no adjacent pair is out
                    // of order.
                    j = particles.length;
                } else if (particles[j] != null && particles[j-1] != null && particles[j].getEnergy() > particles[j-1].getEnergy()) {
                    swap(j, j-1);
                    j = particles.length;
                }
            }
            // Only one spark per call; a full pool spawns nothing.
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
