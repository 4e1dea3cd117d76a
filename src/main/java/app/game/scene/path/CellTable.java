/*
 * Shared static grid of results, written by row and column, plus the chosen indices.
 */
package app.game.scene.path;

public final class CellTable {
   public static int[][] table;
   public static int[] selectedIndices;

   public static void set(int row, int column, int value) {
      table[row][column] = value;
   }
}
