/*
 * Holds a cell width, a cell height and a paused flag as shared static fields.
 */
package app.game.stats;

public final class Counters
{
    public static int cellWidth;
    public static boolean paused;
    public static int cellHeight;
}//Counters
