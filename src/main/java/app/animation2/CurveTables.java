/*
 * Builds lookup tables of progress fractions in 16.16 fixed point, each ending exactly at 65536,
 * which Interpolator indexes once per step.
 */
package app.animation2;

import app.mathutil.TrigTable;

public final class CurveTables {
  static int[] makeLinearTable(int size) {
    int[] arr = new int[size];
    // For size 50 the step is 65536 / 49 = 1337, so the last slot would reach only 65513 without
    // the overwrite below.
    int incr = 65536 / (size - 1);
    int step = 0;

    for(int i = 0; i < size; ++i) {
      arr[i] = step;
      step += incr;
    }

    arr[size - 1] = 65536;
    return arr;
  }

  static int[] makeEaseTable(int size) {
    int[] arr;
    if (size < 2) {
      arr = new int[]{65536};
    } else {
      arr = new int[size];
      // 11796480 is 180 << 16, so for size 50 the index angle >> 16 runs from 0 up to 179, and
      // each entry is 65536 minus that table entry, halved.
      int incr = 11796480 / (size - 1);
      int angle = 0;

      for(int i = 0; i < size; ++i) {
        arr[i] = 65536 - TrigTable.sinTable[angle >> 16] >> 1;
        angle += incr;
      }

      arr[size - 1] = 65536;
    }

    return arr;
  }
}
