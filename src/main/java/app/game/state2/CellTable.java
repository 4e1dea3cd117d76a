/*
 * Shared static storage: an int grid written cell by cell, plus an index list.
 */
package app.game.state2;

public final class CellTable {
    public static int[][] cellGrid;
    public static int[] selectedIndices;

    public static void setCell(int row, int col, int value) {
        cellGrid[row][col] = value;
    }
}
