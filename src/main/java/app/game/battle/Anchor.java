package app.game.battle;

// Pair of grid indices, both -1 when unset
public final class Anchor
{
    public int col;
    public int row;

    /**
     * -1 keeps an unset anchor apart from cell (0, 0).
     */
    public Anchor()
    {
        this.col = -1;
        this.row = -1;
    }
}
