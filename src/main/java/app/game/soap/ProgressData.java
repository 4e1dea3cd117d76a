/*
 * Seven int counters and two flags, all zero or false until set.
 */
package app.game.soap;

public final class ProgressData {
    public int progressA;
    public int progressB;
    public int progressC;
    public int progressD;
    public int progressE;
    public int progressF;
    public int progressG;
    public boolean flagA;
    public boolean flagB;
}
