/*
 * Holds chosen entry indices and the per-entry, per-round try grid.
 */
package app.game.board4;

public final class Selection
{
    public static int[] selected;
    public static int[][] grid;

    public static void setCell(final int r, final int c, final int v)
    {
        grid[r][c] = v;
    }
}
