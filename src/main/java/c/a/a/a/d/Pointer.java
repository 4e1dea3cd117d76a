/*
 * One touch contact; state 0 marks a free slot.
 */
package c.a.a.a.d;

public final class Pointer {
   public int pointerId;
   public int state = 0;
   public int x;
   public int y;
   public int deltaX;
   public int deltaY;
}
