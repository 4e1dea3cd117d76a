/*
 * Holds two private zero-length arrays, one of ints and one of booleans.
 */
package app.input3;

public final class ScratchBuffers {
    private static int[] intBuffer = new int[0];
    private static boolean[] flagBuffer = new boolean[0];

    public static void init() {
    }
}
