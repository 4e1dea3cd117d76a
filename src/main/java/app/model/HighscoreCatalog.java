/*
 * Static parallel tables of highscore labels and flags, empty until init fills them with one
 * entry. Profile builds one Highscore per entry.
 */
package app.model;

public final class HighscoreCatalog {
    public HighscoreCatalog() {
    }

    public static void init() {
        names = (new String[]{"com.kreamedie.uni.pixeline.stjernehotelletDE.Highscore"});
        flags = (new boolean[]{true});
    }

    public static String names[] = new String[0];
    public static boolean flags[] = new boolean[0];
}
