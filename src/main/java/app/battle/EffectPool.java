/*
 * Keeps a fixed pool of five effect slots, each with three particles, in static parallel arrays.
 * The per-slot arrays hold position, timer, type and levels, and the per-particle arrays are
 * indexed slot * 3 + particle. reset must run first, since it is what allocates every array. spawn
 * then claims the first slot whose timer is zero or below and fills its three particles with
 * randomized fixed-point values.
 */
package app.battle;

import app.game.play.motion.MotionMath;
import app.util.EvtaNex;
import app.game.play.motion.Vec2;

public final class EffectPool {
    static int[] posX;      // Position X
    static int[] posY;      // Position Y
    static int[] timers;    // Effect duration
    static int[] levels;
    static int[] fadeLevels;
    static int[] types;     // Effect type

    static int[] sizes;
    static int[] spreads;
    static int[] scales;
    static int[] offsets;
    static int[] colors;
    static int[] tints;

    public static void reset() {
        posX = new int[5];
        posY = new int[5];
        timers = new int[5];
        levels = new int[5];
        fadeLevels = new int[5];
        types = new int[5];

        sizes = new int[15];
        spreads = new int[15];
        scales = new int[15];
        offsets = new int[15];
        colors = new int[15];
        tints = new int[15];

        for (int i = 0; i < 5; i++) {
            posX[i] = 0;
            posY[i] = 0;
            timers[i] = 0;
            // Levels are 16.16 fixed-point values, so this is 510.0; particle scales below
            // likewise start at 3.0.
            levels[i] = 510 << 16;
            fadeLevels[i] = 0;
            types[i] = 0;
        }

        for (int i = 0; i < 5 * 3; i++) {
            sizes[i] = 0;
            spreads[i] = 0;
            scales[i] = 3 << 16;
            offsets[i] = 0;
            colors[i] = 0x00FF0000;
            tints[i] = 0;
        }
    }

    public static void spawn(int type, Vec2 pos) {
        // Linear scan for a free slot; if all five timers are positive, the spawn request is
        // dropped without any effect.
        for (int i = 0; i < 5; i++) {
            if (timers[i] <= 0) {
                // Initialize effect
                int index = i;
                types[index] = type;
                posX[index] = pos.x;
                posY[index] = pos.y;
                timers[index] = 600;

                // Initialize particles
                for (int j = 0; j < 3; j++) {
                    // Particle index for slot 2, particle 1 is 2 * 3 + 1 = 7, so each slot owns
                    // three consecutive entries.
                    int k = index * 3 + j;
                    sizes[k] = MotionMath.randomBelow(359 << 16);
                    // Even particles (0 and 2) get the negative spread and particle 1 gets the
                    // positive one.
                    spreads[k] = ((j % 2) == 0) ? -0x1D4C0 : 0x1D4C0;
                    scales[k] = MotionMath.randomRange(0x15F90, 0x1D4C0);
                    offsets[k] = MotionMath.randomRange(-0x96, -0x32);
                    colors[k] = MotionMath.randomRange(0x00780000, 0x00C80000);
                    tints[k] = app.util.EvtaNex.mulFixed(colors[k], app.util.EvtaNex.divFixed(1000 << 16, 400 << 16));
                }

                levels[index] = 510 << 16;
                // Derived from the timer set to 600 just above, so this line must stay after that
                // assignment.
                fadeLevels[index] = app.util.EvtaNex.mulFixed(levels[index], app.util.EvtaNex.divFixed(1000 << 16, timers[index] << 16));
                break;
            }
        }
    }
}
