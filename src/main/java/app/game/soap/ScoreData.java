package app.game.soap;

/**
 * Six int scores; all are 0 until something sets them.
 */
public final class ScoreData {
    public int scoreA;
    public int scoreB;
    public int scoreC;
    public int scoreD;
    public int scoreE;
    public int scoreF;
}
