/*
 * Keeps 200 particles, each a sprite with a random 3D position. On every update each particle's
 * depth drops by a fixed step and wraps to the far depth when it gets near. update projects x and
 * y by dividing them by depth around the point (640, 384), then sets scale and alpha from depth.
 * init must run before update or tickPool, which draws every sprite in index order; clearPool
 * nulls every slot.
 */
package app.game.scene.effect;

import app.core.state.MersenneRandom;
import app.geom2.Vector3i;
import app.viewport.Viewport;

public final class ParticlePool 
{
    private static Viewport[] sprites;
    private static Vector3i[] positions;
    private static int poolSize = 200;
    private static int nearScale = 262144;
    private static int minDepth = 4096;
    private static int maxDepth = 262144;
    private static int[] layouts = { 980, 982, 984, 984 };

    public static void init()
    {
        sprites = new Viewport[poolSize];
        positions = new Vector3i[poolSize];
        for (int i = 0; i < sprites.length; i++)
        {
            sprites[i] = new Viewport(layouts);
            sprites[i].setFrame(MersenneRandom.nextRange(0, layouts.length));
            int x = MersenneRandom.nextRange(-27951104, 27951104);
            int y = MersenneRandom.nextRange(-16777216, 16777216);
            int z = MersenneRandom.nextRange(minDepth, maxDepth);
            positions[i] = new Vector3i(x, y, z);
        }

        // Bubble pass that orders positions by descending z. After any swap, i is reset so the
        // loop restarts from the end, and it only exits after a full pass makes no swap.
        for (int i = positions.length - 1; i > 0; i--)
        {
            if (positions[i].z > positions[i - 1].z)
            {
                Vector3i temp = positions[i - 1];
                positions[i - 1] = positions[i];
                positions[i] = temp;
                i = positions.length;
            }
        }
    }

    public static void update(int dt)
    {
        int DEPTH_STEP = 256;
        int BASE_DEPTH = 2048;

        // Advance depth for each point
        for (int i = 0; i < positions.length; i++)
        {
            // dt is unused, so each call moves 256 regardless of frame time. The wrap at minDepth
            // keeps z above 4096, so the divisions below never divide by zero.
            positions[i].z -= DEPTH_STEP;
            if (positions[i].z <= minDepth)
                positions[i].z = maxDepth;
        }

        // Project to screen and update sprites
        for (int i = 0; i < sprites.length; i++)
        {
            int z = positions[i].z;
            // e.g. x 27951104 at z 4096 projects to 6824 + 640, while at z 262144 it projects to
            // 106 + 640.
            int screenX = positions[i].x / z + 640;
            int screenY = positions[i].y / z + 384;
            sprites[i].setPosition(screenX, screenY);
            // Scale falls from 262144 at z 4096 to 4096 at z 262144; nearScale * minDepth is 2^30,
            // which still fits in an int.
            sprites[i].scale = nearScale * minDepth / z;
            // Alpha is 8388608 / z, capped at 255 for near particles and falling to 32 at z
            // 262144.
            sprites[i].alpha = Math.min(255, minDepth * BASE_DEPTH / z);
            sprites[i].advance();
        }
    }

    public static void clearPool()
    {
        int i;
        for (i = 0; i < positions.length; i++)
            positions[i] = null;

        for (i = 0; i < sprites.length; i++)
            sprites[i] = null;
    }

    public static void tickPool()
    {
        for (int i = 0; i < sprites.length; i++)
            sprites[i].drawCurrent();
    }
}
