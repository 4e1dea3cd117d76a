package app.game.soap;

/**
 * A minigame entry: its prices, id, unlock level and server version; all are 0 until set.
 */
public final class ScoreData {
    public int crownPrice;
    public int rubyPrice;
    public int sapphirePrice;
    public int minigameId;
    public int unlockLevel;
    public int serverVersion;
}
