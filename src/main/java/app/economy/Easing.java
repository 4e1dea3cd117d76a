/*
 * Computes, in integer arithmetic, a value between start and end for an elapsed time out of a
 * duration. The curved types scale the distance by TrigTable lookups, used as fixed point with
 * 65536 as one and shifted right by 16.
 */
package app.economy;

import app.mathutil.TrigTable;

public final class Easing
{
    /**
     * Moves from start towards end as elapsed approaches duration, shaped by the easing type.
     * Yields end once elapsed reaches duration, and -1 for an unknown type.
     */
    public static int interpolate(int type, int start, int end, int elapsed, int duration)
    {
        // Elapsed stays below duration, so the table index runs 0 to 89 for types 1 and 2, 0 to
        // 179 for type 3, and 90 to 269 for type 4.
        int angle = 0;
        if (elapsed < duration)
        {
            // Zero or negative elapsed returns start without checking the type.
            if (elapsed <= 0)
            {
                end = start;
            }
            else
            {
                switch(type)
                {
                // For example, start 0, end 100 and elapsed 25 of 100 give 100 * 25 / 100 = 25;
                // (end - start) * elapsed must fit in an int.
                case 0:
                    // linear
                    end = start + (end - start) * elapsed / duration;
                    break;
                    
                case 1:
                    angle = elapsed * 90 / duration;
                    end = start + ((65536 - TrigTable.sinTable[angle]) * (end - start) >> 16);
                    break;
                    
                case 2:
                    angle = elapsed * 90 / duration;
                    end = start + (TrigTable.cosTable[angle] * (end - start) >> 16);
                    break;
                    
                case 3:
                    angle = elapsed * 180 / duration;
                    if (angle < 90)
                    {
                        end = start + (TrigTable.cosTable[angle] / 2 * (end - start) >> 16);         
                    }
                    else
                    {
                        end = start + ((65536 - TrigTable.cosTable[angle] / 2) * (end - start) >> 16);
                    }   
                    break;
                    
                case 4:
                    angle = elapsed * 180 / duration + 90;
                    end = start + ((32768 - TrigTable.cosTable[angle] / 2) * (end - start) >> 16);    
                    break;
                    
                default:
                    end = -1;
                    break;
                }
            }
        }

        return end;
    }
}
