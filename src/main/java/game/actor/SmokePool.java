package game.actor;

import app.currency.tracking.MersenneTwister;

/**
 * Pool of up to 32 particle actors, using two sprite ids, spawned at a
 * fixed interval and kept in depth order.
 */
public final class SmokePool
{
    private static PlainActor[] particles;
    /** Sprite ids for the particles. */
    private static int[] particleIds = { 2139, 2140 };
    /**
     * nextSpawn starts at 0, so the first update() spawns a particle if a slot is free.
     */
    private static int spawnInterval        = 250; // ms between spawns
    private static long elapsed;
    private static long nextSpawn;
    private static int offset;

    /**
     * Fills all pool slots with fresh particles at random horizontal
     * positions.  Called once before the game loop starts.
     */
    public static void init ()
    {
        // Every slot is filled here, so spawns in update() do nothing until some particles die.
        SmokePool.particles = new PlainActor[32];
        for (int i = 0; i < SmokePool.particles.length; i++)
        {
            // Pre-warmed particles start a random distance closer, which spreads the initial
            // depths.
            SmokePool.spawnOne(true);
        }
        // With offset 0, move() leaves z unchanged; particles stay put until setOffset() is
        // called.
        SmokePool.offset = 0;
    }

    /**
     * Advances the particles and spawns a new one every spawnInterval ms.
     * Called every frame.
     *
     * @param deltaTime frame delta in milliseconds
     */
    public static void update (int deltaTime)
    {
        elapsed += deltaTime;

        if (elapsed > nextSpawn)
        {
            SmokePool.spawnOne(false);
            // Measured from this frame, so a long frame pushes the schedule back rather than
            // catching up.
            nextSpawn = elapsed + SmokePool.spawnInterval;
        }

        // Advance existing particles and drop dead ones.
        for (int i = 0; i < SmokePool.particles.length; i++)
        {
            if (SmokePool.particles[i] != null)
            {
                // All particles use the same offset, so their depth order holds between spawns.
                SmokePool.particles[i].move(deltaTime, SmokePool.offset);
                if (SmokePool.particles[i].isDead())
                {
                    // Leaves a hole; the sort in the next spawnOne() packs live particles to the
                    // front.
                    SmokePool.particles[i] = null;
                }
            }
        }
    }

    public static void updateParticles ()
    {
        for (int i = 0; i < SmokePool.particles.length; i++)
        {
            if (SmokePool.particles[i] != null)
            {
                SmokePool.particles[i].update();
            }
        }
    }

    /** Releases all particle references. */
    public static void clear ()
    {
        for (int i = 0; i < SmokePool.particles.length; i++)
        {
            SmokePool.particles[i] = null;
        }
    }

    /** Sets the speed passed to every particle's move(). */
    public static void setOffset (int windStrength)
    {
        SmokePool.offset = windStrength;
    }

    private static void swap (int a, int b)
    {
        PlainActor tmp = SmokePool.particles[a];
        SmokePool.particles[a] = SmokePool.particles[b];
        SmokePool.particles[b] = tmp;
    }

    /**
     * Spawns a single particle.  If all slots are occupied, this is
     * a no-op.
     *
     * @param preWarm if true, the particle starts a random distance closer
     */
    private static void spawnOne (boolean preWarm)
    {
        for (int i = 0; i < SmokePool.particles.length; i++)
        {
            if (SmokePool.particles[i] != null) continue;

            // Random horizontal position.
            int spawnX = MersenneTwister.nextRange(-2560, -320);
            // flavour indexes particleIds, so its range must stay within 0..1.
            int flavour = MersenneTwister.nextRange(0, 1);
            // Negative x keeps particles left of centre. For example, spawnX -2560 projects at the
            // start depth to pose.x 165.
            SmokePool.particles[i] = new PlainActor(SmokePool.particleIds[flavour], spawnX);

            if (preWarm)
            {
                SmokePool.particles[i].slowDown();
            }

            // Bubble the new particle into depth order (same algorithm as
            // ActorManager.spawn).
            for (int j = SmokePool.particles.length - 1; j > 0; j--)
            {
                boolean swapNeeded = false;
                if (SmokePool.particles[j - 1] == null && SmokePool.particles[j] != null)
                {
                    swapNeeded = true;
                }
                else if (SmokePool.particles[j] != null
                        && SmokePool.particles[j - 1] != null
                        && SmokePool.particles[j].getDepth() > SmokePool.particles[j - 1].getDepth())
                {
                    swapNeeded = true;
                }
                if (swapNeeded)
                {
                    swap(j, j - 1);
                    j = SmokePool.particles.length;
                }
            }

            return;
        }
    }
}
