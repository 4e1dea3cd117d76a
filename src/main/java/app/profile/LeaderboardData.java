/*
 * Parallel arrays of leaderboard names and unlock flags. They stay empty until load() fills in one
 * unlocked entry.
 */
package app.profile;

public final class LeaderboardData {
    public static String[] names = new String[0];
    public static boolean[] unlocked = new boolean[0];

    public static void load() {
        names = new String[]{
            "com.kreamedie.uni.pixeline.stjernehotelletDE.Highscore",
        };

        unlocked = new boolean[]{
                true,
        };
    }
}
