/*
 * Keeps up to 32 particle actors right of screen centre, moves them towards the camera at a shared
 * speed and keeps them sorted deepest first. init fills every slot, update spawns one particle per
 * interval and then moves the particles and drops the dead ones, and updateParticles draws them in
 * array order. setOffset sets the shared speed.
 */
package game.actor;

import app.currency.tracking.MersenneTwister;

/**
 * Pool of up to 32 particle actors, using two sprite ids, spawned at a
 * fixed interval and kept in depth order.  The first id is used at short
 * horizontal offsets, the second (more often) at larger ones.
 */
public final class SparkPool
{
    private static PlainActor[] particles;

    /** Sprite ids for the two particle kinds. */
    private static int[] particleIds = { 2141, 2138 };
    private static int spawnInterval = 250; // ms between spawns
    private static long elapsed;
    private static long nextSpawn;
    private static int offset;

    public static void init ()
    {
        SparkPool.particles = new PlainActor[32];
        // Each call fills the first empty slot, so 32 calls fill every slot. preWarm pulls each
        // particle forward by a random 128 to 3328 depth units, so the particles start at
        // staggered depths.
        for (int i = 0; i < SparkPool.particles.length; i++)
        {
            SparkPool.spawnOne(true);
        }
        SparkPool.offset = 0;
    }

    public static void update (int deltaTime)
    {
        elapsed += deltaTime;

        if (elapsed > nextSpawn)
        {
            SparkPool.spawnOne(false);
            // The next spawn is scheduled from elapsed, not from the old deadline. For example,
            // with 33 ms frames, a spawn at 300 sets the deadline to 550, and the next spawn fires
            // at 564.
            nextSpawn = elapsed + SparkPool.spawnInterval;
        }

        for (int i = 0; i < SparkPool.particles.length; i++)
        {
            if (SparkPool.particles[i] != null)
            {
                // Every particle gets the same frameMs and speed, so all depths drop by the same
                // amount and the sort order holds. Dead particles leave gaps that the next spawn's
                // sort closes.
                SparkPool.particles[i].move(deltaTime, SparkPool.offset);
                if (SparkPool.particles[i].isDead())
                {
                    SparkPool.particles[i] = null;
                }
            }
        }
    }

    public static void updateParticles ()
    {
        for (int i = 0; i < SparkPool.particles.length; i++)
        {
            if (SparkPool.particles[i] != null)
            {
                SparkPool.particles[i].update();
            }
        }
    }

    public static void clear ()
    {
        for (int i = 0; i < SparkPool.particles.length; i++)
        {
            SparkPool.particles[i] = null;
        }
    }

    public static void setOffset (int windStrength)
    {
        SparkPool.offset = windStrength;
    }

    private static void swap (int a, int b)
    {
        PlainActor tmp = SparkPool.particles[a];
        SparkPool.particles[a] = SparkPool.particles[b];
        SparkPool.particles[b] = tmp;
    }

    private static void spawnOne (boolean preWarm)
    {
        for (int i = 0; i < SparkPool.particles.length; i++)
        {
            if (SparkPool.particles[i] != null) continue;

            int spawnX;
            int flavour = MersenneTwister.nextRange(0, 4);
            // Only a draw of 0 keeps flavour 0; any larger draw becomes 1. So the second id and
            // the wider, farther range are chosen more often.
            flavour = Math.min(1, flavour);

            if (flavour == 0)
            {
                spawnX = MersenneTwister.nextRange(467, 1280);
            }
            else
            {
                spawnX = MersenneTwister.nextRange(1280, 5120);
            }

            int sparkId = SparkPool.particleIds[flavour];
            // setup scales X by 512. For example, 1280 at the start depth 8448 projects to
            // 1280*512/8448 + 320 = 397.
            SparkPool.particles[i] = new PlainActor(sparkId, spawnX);

            if (preWarm)
            {
                SparkPool.particles[i].slowDown();
            }

            for (int j = SparkPool.particles.length - 1; j > 0; j--)
            {
                boolean swapNeeded = false;
                if (SparkPool.particles[j - 1] == null && SparkPool.particles[j] != null)
                {
                    swapNeeded = true;
                }
                else if (SparkPool.particles[j] != null
                        && SparkPool.particles[j - 1] != null
                        && SparkPool.particles[j].getDepth() > SparkPool.particles[j - 1].getDepth())
                {
                    swapNeeded = true;
                }
                if (swapNeeded)
                {
                    swap(j, j - 1);
                    // Setting j to the length restarts the scan after j--. The loop ends only when
                    // the live particles sit first, sorted deepest first.
                    j = SparkPool.particles.length;
                }
            }

            return;
        }
    }
}
