/*
 * Keeps a fixed pool of five effect slots in static parallel arrays, with each slot owning three
 * particle entries at indices slot*3 to slot*3+2. init allocates and resets every array, and it
 * must run before spawnEffect, because spawnEffect would otherwise index null arrays. spawnEffect
 * claims the first slot whose lifeTimes entry is not positive. It records the given value and
 * position there, sets a life of 600 and randomizes the slot's three particles. When all five
 * slots are live, the call returns without spawning anything.
 */
package app.map.tiles;

import app.game.logic.state.EvtaNex;
import app.game.logic.state.Vec2;
import app.math.FixedPoint;

public final class EffectPool {
    /**
     * Arrays in this first group are indexed by slot, 0 to 4. The particle arrays below are
     * indexed by slot*3 plus the particle number.
     */
    static int[] spawnTimes;
    static int[] spawnXs;
    static int[] lifeTimes;
    static int[] spawnHeights;
    static int[] spawnScales;
    static int[] spawnLayers;

    static int[] particleSprites;
    static int[] particleDirs;
    static int[] particleSizes;
    static int[] particleSpeeds;
    static int[] particleColors;
    static int[] particleAlphas;

    /**
     * Calling this again replaces every array, so any live effect is dropped.
     */
    public static void init() {
       spawnTimes = new int[5];
       spawnXs = new int[5];
       lifeTimes = new int[5];
       spawnHeights = new int[5];
       spawnScales = new int[5];
       spawnLayers = new int[5];

       particleSprites = new int[15];
       particleDirs = new int[15];
       particleSizes = new int[15];
       particleSpeeds = new int[15];
       particleColors = new int[15];
       particleAlphas = new int[15];
       int i = 0;
       while (i < 5) {
            spawnTimes[i] = 0;
            spawnXs[i] = 0;
            lifeTimes[i] = 0;
            spawnHeights[i] = 0x1FE0000;
            spawnScales[i] = 0;
            spawnLayers[i] = 0;
            i++;
       }
       i = 0;

       while(i < 15) {
            particleSprites[i] = 0;
            particleDirs[i] = 0;
            particleSizes[i] = 196608;
            particleSpeeds[i] = 0;
            particleColors[i] = 16711680;
            particleAlphas[i] = 0;
            i++;
       }

    }

    public static void spawnEffect(int xq16, Vec2 groupPos) {
        int i = 0;

        // Ieskomas laisvas efekto langelis; jei visi uzimti, nieko nedaroma
        while (i < 5) {
            if (lifeTimes[i] > 0) {
                ++i;
                continue;
            }

            spawnLayers[i] = xq16;
            spawnTimes[i] = groupPos.vecX;
            spawnXs[i] = groupPos.vecY;
            lifeTimes[i] = 600;

            for(int j = 0; j < 3; ++j) {
                // Slot 1, for example, fills particles 3, 4 and 5.
                int pi = i * 3 + j;
                particleSprites[pi] = EvtaNex.randomUpTo(23527424);
                // Particles 0 and 2 of a slot get the negative value and particle 1 gets the
                // positive one.
                particleDirs[pi] = j % 2 == 0 ? -120000 : 120000;
                particleSizes[pi] = EvtaNex.randomRange(90000, 120000);
                particleSpeeds[pi] = EvtaNex.randomRange(-150, -50);
                particleColors[pi] = EvtaNex.randomRange(7864320, 13107200);
                // Reads the color drawn on the line above, so it must stay after that line.
                particleAlphas[pi] = FixedPoint.fixedMul(particleColors[pi], FixedPoint.fixedDiv(65536000, 26214400));
            }

            spawnHeights[i] = 0x1FE0000;
            // Depends on the height reset and on the life of 600 set earlier in this pass, so
            // those assignments must come first.
            spawnScales[i] = FixedPoint.fixedMul(spawnHeights[i], FixedPoint.fixedDiv( 65536000,lifeTimes[i] << 16));
            return;
        }


    }

}
