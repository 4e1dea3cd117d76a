/*
 * Builds fixed-point lookup tables of a given length, in which 65536 stands for 1.0 and the last
 * entry is always exactly 65536.
 */
package app.game.play;

import app.util.TrigTable;

public final class CurveTables {
   static int[] linearTable(int steps) {
      int[] table = new int[steps];
      // steps must be at least 2, since steps - 1 is the divisor.
      int stride = 65536 / (steps - 1);
      int value = 0;

      for(int i = 0; i < steps; ++i) {
         table[i] = value;
         value += stride;
      }

      // Restores the end value that the truncated stride loses. For 50 steps the stride is 1337,
      // so without this line the last entry would be 65513.
      table[steps - 1] = 65536;
      return table;
   }

   static int[] easeTable(int steps) {
      if(steps < 2) {
         return new int[]{65536};
      } else {
         int[] table = new int[steps];
         // angle runs from 0 to 180 degrees in 16.16 fixed point
         int angleStep = 11796480 / (steps - 1);
         int angle = 0;

         for(int i = 0; i < steps; ++i) {
            table[i] = 65536 - TrigTable.sin[angle >> 16] >> 1;
            angle += angleStep;
         }

         table[steps - 1] = 65536;
         return table;
      }
   }
}
