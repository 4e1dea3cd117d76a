package app.battle;

/**
 * Sprite ids and asset entries of the platformer map (TileMap). No copy of the program holds
 * these tables, so the ids are placeholders: every sprite id of the bank is drawn as one solid
 * shape (tools/assets/make_assets.py), and the two entries hold the parallax strips.
 */
public final class BattleAssets {
    /** Entry 0 holds the near strip, entry 1 the far strip: each a column and row count, then shorts. */
    public static short[] layerEntries = {12860, 12862};
    /** Far strip values 1 to 8 draw sprite value - 1 of this table. */
    public static short[] farLayerSprites = {300, 301, 302, 303, 304, 305, 306, 307};
    /** Near strip values 1 to 8 draw sprite value - 1 of this table. */
    public static short[] nearLayerSprites = {308, 309, 310, 311, 312, 313, 314, 315};
    /** Ground and overlay tile values 9 to 24 draw sprite value - 9 of this table. */
    public static short[] tileSprites = {160, 161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171, 172, 173, 174, 175};
}
