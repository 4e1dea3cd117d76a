/*
 * Mutable pair of public integer coordinates, both set to -1 until a caller assigns them.
 */
package app.cooking;

public final class Anchor
{
    public int x = -1;
    public int y = -1;
}
