package app.webservice;

/**
 * Plain mutable holder of a player's id, level, text fields, flag, rank, total and count.
 */
public final class PlayerRecord {

    public int id;
    public int level;
    public String nameText;
    public String tag;
    public String label;
    public String title;
    public boolean flagged;
    public int rank;
    public int total;
    public int count;
}
