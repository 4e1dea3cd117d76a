/*
 * Lists highscore table names with parallel enabled flags; both arrays are empty until init stores
 * one entry.
 */
package app.loader;

public final class HighscoreData {
    public static String[] names = new String[0];
    public static boolean[] enabled = new boolean[0];

    public static void init() {
        names = new String[]{"com.kreamedie.uni.pixeline.stjernehotelletDE.Highscore"};
        enabled = new boolean[]{true};
    }
}
