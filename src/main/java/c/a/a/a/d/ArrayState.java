/*
 * Holds two static arrays, both created empty; reset has an empty body.
 */
package c.a.a.a.d;

public final class ArrayState {
   private static int[] values = new int[0];
   private static boolean[] flags = new boolean[0];

   public static void reset() {
   }
}
