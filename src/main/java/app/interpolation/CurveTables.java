/*
 * Produces lookup tables of eased progress, one entry per step, in 16.16 fixed point, so 65536
 * means complete; Interpolator builds one table per instance and scales its span by each entry.
 * buildTable picks the curve by mode. The sine and cosine curves read SineTable and interpolate
 * linearly between whole-degree entries. Every curve ends on 65536, so the last step lands exactly
 * on the target.
 */
package app.interpolation;

import app.evtanex.SineTable;

// Builds easing tables of progress values in 16.16 fixed point, ending at 65536.
public final class CurveTables
{
  /**
   * Even steps of 65536 / (stepCount - 1). The last entry is forced to 65536 because integer
   * division falls short. For 4 steps this gives 0, 21845, 43690, 65536. Fewer than 2 steps give
   * the one-entry table.
   */
  private static int[] linearTable(int stepCount)
  {
    if (stepCount < 2)
      return new int[]{ 65536 };
    int[] table = new int[stepCount];
    int delta = 65536 / (stepCount - 1);
    int value = 0;
    for (int i = 0; i < stepCount; i++) {
      table[i] = value;
      value += delta;
    }
    table[(stepCount - 1)] = 65536;
    return table;
  }

  /**
   * Mode 1 is linear, 2 sine, 3 cosine, and 4 a blend of linear and cosine; any other mode falls
   * back to sine.
   */
  public static int[] buildTable(int stepCount, int mode)
  {
    int[] table;
    switch (mode)
    {
    case 1:
      table = linearTable(stepCount);
      break;
    case 2:
      table = sineTable(stepCount);
      break;
    case 3:
      table = cosineTable(stepCount);
      break;
    case 4:
      if (stepCount < 2) {
        table = new int[]{ 65536 };
      } else {
        int[] linear = linearTable(stepCount);
        int[] cosine = cosineTable(stepCount);
        table = new int[stepCount];
        for (int i = 0; i < stepCount; i++)
        {
          // Mode 4 mirrors the cosine curve about the linear one as 2*linear - cosine, and the
          // last entry stays 2*65536 - 65536 = 65536.
          int base = linear[i];
          int delta = cosine[i] - base;
          table[i] = (base - delta);
        }
      }
      break;
    default:
      table = sineTable(stepCount);
    }
    return table;
  }

  private static int[] sineTable(int stepCount)
  {
    int[] table;
    if (stepCount < 2)
      table = new int[]{ 65536 };
    else {
      table = new int[stepCount];
      // The angle is in degrees in 16.16 fixed point, and 11796480 is 180 << 16, so the sweep
      // covers 0 to 180 degrees across the steps.
      int increment = 11796480 / (stepCount - 1);
      int angle = 0;

      for (int i = 0; i < stepCount; i++)
      {
        // Integer degrees index the table, and the next degree wraps at 360. frac is the top 8
        // bits of the fractional degree, so angle 0x2D8000 (45.5 degrees) gives frac 128 and
        // weights both entries equally.
        int tableIndex = (angle >> 8 >> 8) % 360;
        int sinVal = SineTable.sinTable[tableIndex];
        int nextIndex = ((angle >> 8 >> 8) + 1) % 360;
        int sinNext = SineTable.sinTable[nextIndex];

        int frac = (angle >> 8) % 256;
        int interpolated = sinVal * (256 - frac) + sinNext * frac >> 8;
        // This parses as (65536 - interpolated) >> 1, which halves the complement of the
        // interpolated sine.
        table[i] = (65536 - interpolated >> 1);
        angle += increment;
      }

      table[(stepCount - 1)] = 65536;
    }
    return table;
  }

  private static int[] cosineTable(int stepCount)
  {
    int[] table;
    if (stepCount < 2)
      table = new int[]{ 65536 };
    else {
      table = new int[stepCount];
      // 5898240 is 90 << 16, so this sweep covers 0 to 90 degrees.
      int increment = 5898240 / (stepCount - 1);
      int angle = 0;
      for (int i = 0; i < stepCount; i++)
      {
        int tableIndex = (angle >> 8 >> 8) % 360;
        int cosVal = SineTable.cosTable[tableIndex];
        int nextIndex = ((angle >> 8 >> 8) + 1) % 360;
        int cosNext = SineTable.cosTable[nextIndex];
        int frac = (angle >> 8) % 256;
        int interpolated = cosVal * (256 - frac) + cosNext * frac >> 8;
        table[i] = interpolated;
        angle += increment;
      }

      table[(stepCount - 1)] = 65536;
    }
    return table;
  }
}
