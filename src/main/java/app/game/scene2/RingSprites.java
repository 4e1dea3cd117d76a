/*
 * Keeps three columns of three stacked animated actors. In each column the first actor shows a
 * frame set chosen by the caller, and the other two share a random frame set that differs from
 * every other column's. reset builds the actors, drawRings moves them with the slider pointer and
 * advances them, resetPositions draws them, and dispose stops and drops them. Every array is
 * indexed by column, 0 to 2, to match ringOffsets.
 */
package app.game.scene2;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.sprite.AnimatedActor;

public final class RingSprites
{
    /**
     * Stops each actor before dropping it. The null check on ringA lets dispose run before
     * anything has been built.
     */
    public static void dispose()
    {
        int i = 0;
        if (ringA != null)
        {
            while (i < ringOffsets.length)
            {
                ringA[i].stop();
                ringB[i].stop();
                ringC[i].stop();
                ringA[i] = null;
                ringB[i] = null;
                ringC[i] = null;
                i++;
            }//endwhile
        }//endif
        ringA = null;
        ringB = null;
        ringC = null;
    }//dispose

    /**
     * Puts each column at the pointer's x plus its offset, with ringRadius as y, then advances all
     * three actors by ticks. For example, a pointer x of 600 puts column 0 at x 34.
     */
    public static void drawRings(int ticks)
    {
        Point follow = SliderMenu.getPointerState();
        int i = 0;
        while (i < ringOffsets.length)
        {
            ringA[i].setWorldPos(follow.x + ringOffsets[i], ringRadius);
            ringB[i].setWorldPos(follow.x + ringOffsets[i], ringRadius);
            ringC[i].setWorldPos(follow.x + ringOffsets[i], ringRadius);
            ringA[i].advance(ticks);
            ringB[i].advance(ticks);
            ringC[i].advance(ticks);
            i++;
        }//endwhile
    }//drawRings

    /**
     * selection needs one entry per column; GameFlow passes its choices array.
     */
    public static void reset(int[] selection)
    {
        // The offsets and ringRadius are halved only on the first reset when
        // ServiceConfig.pendingSync is set.
        if (!initialized)
        {
            initialized = true;
            if (ServiceConfig.pendingSync)
            {
                ringOffsets[0] = (ringOffsets[0] / 2);
                ringOffsets[1] = (ringOffsets[1] / 2);
                ringOffsets[2] = (ringOffsets[2] / 2);
                ringRadius = (ringRadius / 2);
            }//endif
        }//endif
        // Disposes the previous actors so they are stopped before the arrays are replaced.
        if (ringC != null)
        {
            dispose();
        }//endif
        ringA = new AnimatedActor[ringOffsets.length];
        ringB = new AnimatedActor[ringOffsets.length];
        ringC = new AnimatedActor[ringOffsets.length];
        // Draws one index per column from 0 to ringFramesA.length - 1, which is 0 to 7, and
        // redraws on any repeat. ringB and ringC in the same column share this index.
        int[] alt = new int[ringOffsets.length];
        int i = 0;
        while (i < alt.length)
        {
            boolean duplicate = true;
            while (duplicate)
            {
                alt[i] = MersenneTwister.nextRange(0, ringFramesA.length - 1);
                duplicate = false;
                int compare = 0;
                while (compare < i)
                {
                    if (alt[compare] == alt[i])
                    {
                        duplicate = true;
                    }//endif
                    compare++;
                }//endwhile
            }//endwhile
            i++;
        }//endwhile
        // ringA takes its frame set from selection, while ringB and ringC take theirs from alt.
        int j = 0;
        while (j < ringOffsets.length)
        {
            ringA[j] = new AnimatedActor(ringFramesC);
            ringA[j].setWorldPos(ringOffsets[j], ringRadius);
            ringA[j].switchFrameSet(selection[j]);
            ringB[j] = new AnimatedActor(ringFramesA);
            ringB[j].setWorldPos(ringOffsets[j], ringRadius);
            ringB[j].switchFrameSet(alt[j]);
            ringC[j] = new AnimatedActor(ringFramesB);
            ringC[j].setWorldPos(ringOffsets[j], ringRadius);
            ringC[j].switchFrameSet(alt[j]);
            j++;
        }//endwhile
    }//reset

    /**
     * Draws ringC, then ringA, then ringB for each column, in that order.
     */
    public static void resetPositions()
    {
      int i = 0;
      while (i < ringOffsets.length)
      {
         ringC[i].drawAtOrigin();
         ringA[i].drawAtOrigin();
         ringB[i].drawAtOrigin();
         i++;
      }//endwhile
   }//resetPositions


    /**
     * Column x offsets, added to the pointer's x in drawRings.
     */
    private static int[] ringOffsets;

    private static int ringRadius;

    private static AnimatedActor[] ringA;
    private static AnimatedActor[] ringB;
    private static AnimatedActor[] ringC;

    private static boolean initialized = false;

    /**
     * Frame lists handed to AnimatedActor: ringFramesA feeds ringB, ringFramesB feeds ringC, and
     * ringFramesC feeds ringA.
     */
    private static short[] ringFramesA;
    private static short[] ringFramesB;
    private static short[] ringFramesC;

    static
    {
        ringOffsets = new int[] {-566, -427, -288};
        ringRadius = 240;
        ringFramesA = new short[] {13356, 13358, 13360, 13362, 13364, 13366, 13368, 13370};
        ringFramesB = new short[] {13355, 13357, 13359, 13361, 13363, 13365, 13367, 13369};
        ringFramesC = new short[] {
            13427, 13428, 13429, 13430, 13431, 13432, 13433, 13434, 13435,
            13436, 13437, 13438, 13439, 13440, 13441, 13442, 13443, 13444,
            13445, 13446, 13447, 13448, 13449, 13450, 13451, 13452, 13453, 13454, 13456,
            13457, 13458, 13459, 13460, 13461, 13462, 13463, 13464, 13465,
            13466, 13467, 13468, 13469, 13471, 13472, 13473, 13474, 13475, 13476,
            13477, 13478, 13479, 13480, 13481, 13455, 13470, 13482, 13487,
            13491, 13486, 13485, 13495, 13489, 13488, 13492, 13484,
            13494, 13483, 13490, 13493
        };
    }//static

}//RingSprites
