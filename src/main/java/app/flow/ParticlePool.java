/*
 * Keeps a fixed pool of five emitters in parallel static arrays, and each emitter owns three
 * sub-particles stored at indices j*3 to j*3+2 of the fifteen-entry arrays. reset must run before
 * spawn, because reset allocates the arrays and spawn writes into them. spawn claims the first
 * slot whose ttl is zero or below and fills that slot and its three children with randomized
 * values. When all five slots are live, spawn does nothing.
 */
package app.flow;

import app.evtanex.EvtaNex;
import app.minigame.physics.MathUtil;
import app.minigame.physics.Vec2;

public final class ParticlePool
{

    static int lastX[];
    static int lastY[];
    static int ttl[];
    static int colour[];
    static int fade[];
    static int kind[];
    static int sprite[];
    static int startOffset[];
    static int originX[];
    static int speedY[];
    static int colourPart[];
    static int alphaPart[];

    public ParticlePool()
    {
    }

    public static void reset()
    {
        // The five-entry arrays hold one value per emitter and the fifteen-entry arrays hold one
        // value per sub-particle, so these sizes must stay in step with the loop bounds in spawn.
        lastX = new int[5];
        lastY = new int[5];
        ttl = new int[5];
        colour = new int[5];
        fade = new int[5];
        kind = new int[5];
        sprite = new int[15];
        startOffset = new int[15];
        originX = new int[15];
        speedY = new int[15];
        colourPart = new int[15];
        alphaPart = new int[15];
        for(int j = 0; j < 5; j++)
        {
            lastX[j] = 0;
            lastY[j] = 0;
            ttl[j] = 0;
            colour[j] = 33423360;
            fade[j] = 0;
            kind[j] = 0;
        }

        for(int k = 0; k < 15; k++)
        {
            sprite[k] = 0;
            startOffset[k] = 0;
            originX[k] = 196608;
            speedY[k] = 0;
            colourPart[k] = 16711680;
            alphaPart[k] = 0;
        }

    }

    public static void spawn(int i, Vec2 pt) {
        for (int j = 0; j < 5; j++) {
            if (ttl[j] > 0) continue;
            kind[j] = i;
            ParticlePool.lastX[j] = pt.x;
            ParticlePool.lastY[j] = pt.y;
            ttl[j] = 600;
            for (int k = 0; k < 3; k++) {
                sprite[j * 3 + k] = MathUtil.randomBelow(23527424);
                // Children alternate sides: k = 0 and k = 2 start at -120000 and k = 1 starts at
                // +120000.
                startOffset[j * 3 + k] = k % 2 == 0 ? -120000 : 120000;
                originX[j * 3 + k] = MathUtil.randomRange(90000, 120000);
                speedY[j * 3 + k] = MathUtil.randomRange(-150, -50);
                colourPart[j * 3 + k] = MathUtil.randomRange(7864320, 13107200);
                // alphaPart is colourPart scaled through EvtaNex by the fixed ratio of 65536000 to
                // 26214400, so it follows the random colourPart picked just above.
                alphaPart[j * 3 + k] = EvtaNex.mul(colourPart[j * 3 + k], EvtaNex.div(65536000, 26214400));
            }
            colour[j] = 33423360;
            // fade scales the colour by 65536000 divided by ttl shifted into the upper 16 bits,
            // which is 600 << 16 = 39321600.
            fade[j] = EvtaNex.mul(colour[j], EvtaNex.div(65536000, ttl[j] << 16));

            // The loop stops after the first free slot, so each call starts at most one emitter.
            break;
        }
    }
}
